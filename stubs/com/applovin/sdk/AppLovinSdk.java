// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final TargetingData targetingData = new TargetingData();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * This stub only posts the callback on the main looper with an empty configuration; the real
     * SDK initializes its mediation networks first.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdk.configuration));
    }

    public void setMediationProvider(String provider) {
        Log.d(TAG, "mediation provider: " + provider);
    }

    public TargetingData getTargetingData() {
        return targetingData;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class TargetingData {
        private List<String> keywords;

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
            Log.d(TAG, "targeting keywords: " + this.keywords);
        }
    }
}
