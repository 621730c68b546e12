// Stand-in for Firebase Analytics (its server is not available here): only what the project calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each event with its parameters to the log, in place of the upload.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(sb.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
        }
        Log.d("FirebaseAnalytics", "logEvent " + name + " {" + sb + "}");
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
    }
}
