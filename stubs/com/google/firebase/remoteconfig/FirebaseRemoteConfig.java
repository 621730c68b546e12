// Stand-in for Firebase Remote Config (its server is not available here): only what the project calls.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Values are the defaults overlaid by the last fetch. The server is a JSON object in the file
 * named by the system property firebase.remoteconfig.file; without a readable file a fetch fails.
 */
public class FirebaseRemoteConfig {
    public static final String SERVER_FILE_PROPERTY = "firebase.remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private final List<ConfigUpdateListener> updateListeners = new ArrayList<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings argument is ignored, so unlike Firebase no minimum fetch interval can hold back
     * a fetch.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Task.forResult(null);
    }

    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * Activates the server's values; the result is true when any value changed.
     */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        try {
            String path = System.getProperty(SERVER_FILE_PROPERTY);
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(json.get(key)));
            }
        } catch (Exception e) {
            return Task.forException(new FirebaseRemoteConfigException("fetch failed: " + e, FirebaseRemoteConfigException.CONFIG_UPDATE_NOT_FETCHED));
        }
        Set<String> updated = new HashSet<>(fetched.keySet());
        updated.addAll(activated.keySet());
        updated.removeIf(key -> Objects.equals(fetched.get(key), activated.get(key)));
        activated.clear();
        activated.putAll(fetched);
        if (!updated.isEmpty()) {
            ConfigUpdate update = new ConfigUpdate(updated);
            for (ConfigUpdateListener listener : updateListeners) {
                // Listeners hear of changes only from fetchAndActivate, after the values are
                // already active, whereas Firebase reports real-time updates from its server
                // before activation and leaves activating to the app.
                new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(update));
            }
        }
        return Task.forResult(!updated.isEmpty());
    }

    private String value(String key) {
        return activated.containsKey(key) ? activated.get(key) : defaults.get(key);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here, whereas Firebase also reads values such as
        // "1", "yes" and "on" as true.
        return Boolean.parseBoolean(value(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        keys.addAll(activated.keySet());
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : keys) {
            all.put(key, new FirebaseRemoteConfigValue(value(key)));
        }
        return all;
    }
}
