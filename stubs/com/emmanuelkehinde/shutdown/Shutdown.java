// Stand-in for Shutdown (com.emmanuelkehinde): press back twice within two seconds to leave.
package com.emmanuelkehinde.shutdown;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class Shutdown {
    private static long last;

    public static void now(Activity activity, String message) {
        long t = SystemClock.elapsedRealtime();
        if (last != 0 && t - last < 2000) {
            last = 0;
            activity.finish();
        } else {
            last = t;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
