/*
 * Starts Tenjin attribution. attachBaseContext reads the API key from MARSDK meta params, and
 * onActivityCreate connects Tenjin with the Google Play store type. The connection happens only
 * when a key is set and GUtils.isTodayFirstStartApp returns true for the activity.
 */
package com.torlavio.sdk.hw.tenjin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MARSDKParams;
import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.utils.GUtils;
import com.tenjin.android.TenjinSDK;

public class TenjinPlug implements IPlug {

    /**
     * Stays null unless onActivityCreate gets as far as the connect step.
     */
    private TenjinSDK tjInst;
    /**
     * Empty when the meta param is absent, in which case onActivityCreate does nothing.
     */
    private String API_KEY;

    @Override
    public void attachBaseContext(Context context) {
        MARSDKParams metaParams = MARSDK.getInstance().getMetaParams();

        API_KEY = metaParams.contains("ASCRIBE_TENJIN_API_KEY") ? metaParams.getString("ASCRIBE_TENJIN_API_KEY") : "";
    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(API_KEY)) {
            return;
        }

        // Calls for which GUtils.isTodayFirstStartApp returns false leave Tenjin untouched.
        if (!GUtils.isTodayFirstStartApp(activity)) {
            return;
        }
        Log.d("MARSDK-HW-TenJin", "TodayFirstStarApp===");
        tjInst = TenjinSDK.getInstance(activity, API_KEY);
        tjInst.connect();
        tjInst.setAppStore(TenjinSDK.AppStoreType.googleplay);

    }

    @Override
    public Object plugCall(String action, Object... args) {
        return null;
    }

    @Override
    public String getName() {
        return "ascribe_tenjin";
    }
}
