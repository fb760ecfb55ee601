// Stand-in for p32929.updaterlib.UpdateModel: the latest version described by the update JSON.
package p32929.updaterlib;

public class UpdateModel {
    private final int versionCode;
    private final boolean cancellable;
    private final String url;

    UpdateModel(int versionCode, boolean cancellable, String url) {
        this.versionCode = versionCode;
        this.cancellable = cancellable;
        this.url = url;
    }

    public int getVersionCode() { return versionCode; }
    public boolean isCancellable() { return cancellable; }
    public String getUrl() { return url; }
}
