/*
 * Counts the application's started activities through lifecycle callbacks and reports only the
 * edges of that count: zero to one as front, one to zero as back. register stores the listener
 * before hooking the callbacks, so no callback can reach a null listener.
 */
package com.torlavio.sdk.hw.max.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its listener when the app comes to the front (first activity started) and goes to the
 * back (last activity stopped).
 */
public class AppFrontBackHelper {

    private OnAppStatusListener listener;
    /**
     * Started minus stopped activities; with two started and one stopped it is 1, so neither event
     * fires.
     */
    private int startedCount = 0;

    public void register(Application application, OnAppStatusListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Only the first start after zero counts, so moving between activities does not report
            // front again.
            if (startedCount == 1) {
                listener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                listener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
