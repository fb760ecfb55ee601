// Stand-in for p32929.updaterlib.UpdateModel: the latest version described by the update JSON.
package p32929.updaterlib;

public class UpdateModel {
    private final int versionCode;
    private final boolean cancellable;

    UpdateModel(int versionCode, boolean cancellable) {
        this.versionCode = versionCode;
        this.cancellable = cancellable;
    }

    public int getVersionCode() { return versionCode; }
    public boolean isCancellable() { return cancellable; }
}
