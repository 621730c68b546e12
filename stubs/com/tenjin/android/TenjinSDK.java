// Stand-in for the Tenjin attribution SDK (an attribution service, not served here): only what the project calls.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

/**
 * Writes the attribution connect it would send to the log.
 */
public class TenjinSDK {
    private static TenjinSDK instance;

    private final String apiKey;
    private AppStoreType appStore;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public void connect() {
        Log.d("TenjinSDK", "connect apiKey=" + apiKey + " appStore=" + appStore);
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public enum AppStoreType {
        googleplay
    }
}
