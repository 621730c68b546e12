// Stand-in for the ThinkingData analytics SDK (a report service, not served here): only what the project calls.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance per app id. It sends nothing over the network: what it would upload is written to
 * the log.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final TDConfig config;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        merge(event, superProperties, false);
        merge(event, properties, false);
        upload("track " + eventName, event);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties, false);
        upload("user_set", properties);
    }

    /**
     * Keeps the first value that each key was given.
     */
    public synchronized void user_setOnce(JSONObject properties) {
        merge(userProperties, properties, true);
        // Logs the whole merged user profile, not only the properties passed in, whereas the real
        // SDK sends just the given properties.
        upload("user_setOnce", userProperties);
    }

    /**
     * Only logs the requested types; the real SDK starts collecting those events automatically.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.d(TAG, "[" + config.appId + "] auto track " + eventTypes);
    }

    private void upload(String what, JSONObject data) {
        Log.d(TAG, "[" + config.appId + "] " + what + " " + data + " -> " + config.serverUrl);
    }

    private static void merge(JSONObject into, JSONObject from, boolean keepExisting) {
        if (from == null) return;
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!keepExisting || !into.has(key)) into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad properties", e);
        }
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }
}
