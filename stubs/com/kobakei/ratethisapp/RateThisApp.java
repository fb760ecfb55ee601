// Stand-in for RateThisApp (com.kobakei): counts launches and asks for a rating once the thresholds are met.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class RateThisApp {
    public static class Config {
        final int installDays, launchTimes;
        int title, message, yes, no, cancel;

        public Config(int installDays, int launchTimes) { this.installDays = installDays; this.launchTimes = launchTimes; }

        public void setTitle(int res) { title = res; }
        public void setMessage(int res) { message = res; }
        public void setYesButtonText(int res) { yes = res; }
        public void setNoButtonText(int res) { no = res; }
        public void setCancelButtonText(int res) { cancel = res; }
    }

    public interface Callback {
        void onYesClicked();
        void onNoClicked();
        void onCancelClicked();
    }

    private static Config config;
    private static Callback callback;
    private static boolean shown;

    public static void init(Config c) { config = c; }

    public static void setCallback(Callback c) { callback = c; }

    private static SharedPreferences prefs(Context c) { return c.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE); }

    public static void onCreate(Context context) {
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor e = p.edit().putInt("launch_times", p.getInt("launch_times", 0) + 1);
        if (!p.contains("install_date")) e.putLong("install_date", System.currentTimeMillis());
        e.apply();
        shown = false;
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (context == null || config == null || shown) return false;
        SharedPreferences p = prefs(context);
        long days = (System.currentTimeMillis() - p.getLong("install_date", System.currentTimeMillis())) / 86400000L;
        if (p.getBoolean("opt_out", false) || days < config.installDays || p.getInt("launch_times", 0) < config.launchTimes) return false;
        shown = true;
        // The Yes button here only opts out and calls back, while the library's Yes button also
        // opens the app's store page.
        new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.yes, (d, w) -> { stopRateDialog(context); if (callback != null) callback.onYesClicked(); })
                .setNegativeButton(config.no, (d, w) -> { stopRateDialog(context); if (callback != null) callback.onNoClicked(); })
                .setNeutralButton(config.cancel, (d, w) -> { if (callback != null) callback.onCancelClicked(); })
                .show();
        return true;
    }

    public static void stopRateDialog(Context context) {
        prefs(context).edit().putBoolean("opt_out", true).apply();
    }
}
