package it.sephiroth.android.library.uigestures;

public final class BuildConfig {

    public BuildConfig() {
    }

    public static final String APPLICATION_ID = "it.sephiroth.android.library.uigestures";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "1.2.7";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
