/*
 * Plugin entry that wires MAX into the SDK. attachBaseContext registers an IAd whose control is
 * the MaxAdBaseControl singleton, and onAppCreate hooks app front/back changes so that returning
 * to the front runs inoutJudge. Every activity creation calls init.
 */
package com.torlavio.sdk.hw.max.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torlavio.sdk.hw.ad.AdBaseControl;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.max.util.AppFrontBackHelper;
import com.torlavio.sdk.hw.plugin.IAd;
import com.torlavio.sdk.hw.plugin.IPlug;

public class MaxAdPlug implements IPlug {
    private final String LOG_TAG = "MARSDK-HW-MaxAd";

    @Override
    public void attachBaseContext(Context baseContext) {
        // A new AdPlug is added on each call, and each one returns the same singleton control.
        MARSDKAd.getInstance().addPlug(new MaxAdPlug.AdPlug());
    }

    @Override
    public void onAppCreate(Application app) {
        AppFrontBackHelper helper = new AppFrontBackHelper();
        // Coming back to the front may show the in/out ad; going to the back does nothing.
        helper.register(app, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                Log.d(LOG_TAG, "onAppCreate");
                MaxAdBaseControl.getInstance().inoutJudge();
            }

            @Override
            public void onBack() {
            }
        });
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Runs for every created activity, so AppLovin initialization starts again each time; only
        // the callback registration inside init is guarded.
        MaxAdBaseControl.getInstance().init(activity);
    }

    @Override
    public String getName() {
        return "ad_max";
    }

    @Override
    public Object plugCall(String key, Object... params) {
        // No keys are handled; every call returns null.
        return null;
    }

    static class AdPlug implements IAd {

        @Override
        public AdBaseControl getCtrl() {
            return MaxAdBaseControl.getInstance();
        }
    }
}
