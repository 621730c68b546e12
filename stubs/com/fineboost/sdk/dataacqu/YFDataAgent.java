// Stand-in for the EAS data agent (a report service, not served here): only what the project calls.
package com.fineboost.sdk.dataacqu;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Writes what it would upload to the log, each event with the super properties merged in.
 */
public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static final JSONObject superProperties = new JSONObject();

    public static void setLogSwitch(boolean on) {
        Log.d(TAG, "log switch " + on);
    }

    public static void init(Application application, AcquInitCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(callBack::onInitSuccess);
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad super properties", e);
        }
    }

    public static void trackUserSet(String properties) {
        Log.d(TAG, "user_set " + properties);
    }

    public static void trackUserSetOnce(String properties) {
        Log.d(TAG, "user_set_once " + properties);
    }

    public static synchronized void trackEvents(String eventName, String properties) {
        try {
            JSONObject event = new JSONObject(superProperties.toString());
            JSONObject values = new JSONObject(properties);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.put(key, values.get(key));
            }
            Log.d(TAG, "track " + eventName + " " + event);
        } catch (JSONException e) {
            Log.e(TAG, "bad event " + eventName, e);
        }
    }
}
