// Stand-in for p32929.updaterlib.AppUpdater: fetches the update JSON off the main thread and reports it on the main thread.
package p32929.updaterlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONObject;

public class AppUpdater {
    private final Context context;
    private final String jsonUrl;
    private final UpdateListener listener;

    public AppUpdater(Context context, String jsonUrl, UpdateListener listener) {
        this.context = context;
        this.jsonUrl = jsonUrl;
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (cm != null && (network == null || !network.isConnected())) {
            main.post(() -> listener.onError("No internet connection"));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(jsonUrl).openStream()) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                UpdateModel model = new UpdateModel(json.getInt("versionCode"), json.optBoolean("cancellable"));
                main.post(() -> listener.onJsonDataReceived(model, json));
            } catch (Exception e) {
                main.post(() -> listener.onError(String.valueOf(e)));
            }
        }).start();
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
