// Stand-in for Firebase Remote Config: in-memory defaults; fetched values from the JSON object file named by -Dfirebase.remoteconfig.file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The settings are ignored here, while Firebase applies their fetch interval and fetch
     * timeout.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    /**
     * The interval is ignored, and loaded values reach getString at once, unlike Firebase, where
     * fetched values wait for activate().
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        try {
            load();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        try {
            return Tasks.forResult(load());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        String v = fetched.get(key);
        if (v == null) v = defaults.get(key);
        return v == null ? "" : v;
    }

    private synchronized boolean load() throws IOException {
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file == null) return false;
        Map<String, String> m = new HashMap<>();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : new Gson().fromJson(r, JsonObject.class).entrySet())
                m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        boolean changed = !m.equals(fetched);
        fetched = m;
        return changed;
    }
}
