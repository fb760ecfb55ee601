// Stand-in for Firebase Analytics: user properties kept in memory.
package com.google.firebase.analytics;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * A null value stays in the map as a null entry, whereas Firebase Analytics removes the
     * property.
     */
    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
