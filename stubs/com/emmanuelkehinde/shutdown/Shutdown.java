// Stand-in for Shutdown (com.emmanuelkehinde): press back twice within two seconds to leave.
package com.emmanuelkehinde.shutdown;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;
import java.lang.ref.WeakReference;

public class Shutdown {
    private static long last;
    private static WeakReference<Activity> pressedOn = new WeakReference<>(null);

    public static void now(Activity activity, String message) {
        long t = SystemClock.elapsedRealtime();
        if (pressedOn.get() == activity && t - last < 2000) {
            pressedOn = new WeakReference<>(null);
            activity.finish();
        } else {
            pressedOn = new WeakReference<>(activity);
            last = t;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
