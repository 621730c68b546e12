/*
 * Singleton controller for AppLovin MAX ads. init reads the ad unit ids from the SDK's meta
 * params, starts the AppLovin SDK and, once it reports ready, loads ads on the UI thread. genAd
 * maps each ad type to its MAX implementation, and inoutJudge shows the in/out splash ad. The
 * isInit flag set by the init callback gates inoutJudge, and "marsdk_init" custom events record
 * each init stage.
 */
package com.torlavio.sdk.hw.max.ad;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MARSDKParams;
import com.torlavio.sdk.hw.ad.AdBase;
import com.torlavio.sdk.hw.ad.AdBaseControl;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdControl;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.listener.IPluginCallBackListener;
import com.torlavio.sdk.hw.max.ad.natives.NativeBannerAd;
import com.torlavio.sdk.hw.max.ad.natives.NativeBigAd;
import com.torlavio.sdk.hw.max.ad.natives.NativeIntersAd;
import com.torlavio.sdk.hw.max.ad.system.BannerAd;
import com.torlavio.sdk.hw.max.ad.system.IntersAd;
import com.torlavio.sdk.hw.max.ad.system.IntersVideoAd;
import com.torlavio.sdk.hw.max.ad.system.VideoAd;
import com.torlavio.sdk.hw.max.ad.template.NativeTemplateBigAd;
import com.torlavio.sdk.hw.max.ad.template.NativeTemplateInterAd;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdBaseControl extends AdBaseControl {
    private final String LOG_TAG = "MARSDK-HW-MaxAdBase";

    /**
     * Created eagerly when the class loads, so every caller shares this instance and its flags.
     */
    private static final MaxAdBaseControl instance = new MaxAdBaseControl();

    /**
     * Set only by the AppLovin init callback and never reset in this class.
     */
    private boolean isInit;
    private boolean switch_in_out;
    private boolean callBackAdded;

    public static MaxAdBaseControl getInstance() {
        return instance;
    }

    /**
     * Each key holds ad unit ids separated by ";", so "a;b" becomes {"a","b"}; an absent or empty
     * key leaves that inherited list as it was.
     */
    public void parseParams(MARSDKParams params) {

        // max
        String bannerIds = params.contains("AD_MAX_BANNER_ID") ? params.getString("AD_MAX_BANNER_ID") : "";
        if (bannerIds.length() > 0) {
            bannerIdList = bannerIds.split(";");
        }
        String intersIds = params.contains("AD_MAX_INTERS_ID") ? params.getString("AD_MAX_INTERS_ID") : "";
        if (intersIds.length() > 0) {
            intersIdList = intersIds.split(";");
        }
        String intersVideoIds = params.contains("AD_MAX_INTERSVIDEO_ID") ? params.getString("AD_MAX_INTERSVIDEO_ID") : "";
        if (intersVideoIds.length() > 0) {
            intersVideoIdList = intersVideoIds.split(";");
        }
        String videoIds = params.contains("AD_MAX_VIDEO_ID") ? params.getString("AD_MAX_VIDEO_ID") : "";
        if (videoIds.length() > 0) {
            videoIdList = videoIds.split(";");
        }

        String nativeTemplateBigIds = params.contains("AD_MAX_NATIVE_TEMPLATE_BIG_ID") ? params.getString("AD_MAX_NATIVE_TEMPLATE_BIG_ID") : "";
        if (nativeTemplateBigIds.length() > 0) {
            nativeTemplateBigIdList = nativeTemplateBigIds.split(";");
        }
        String nativeTemplateIntersIds = params.contains("AD_MAX_NATIVE_TEMPLATE_INTERS_ID") ? params.getString("AD_MAX_NATIVE_TEMPLATE_INTERS_ID") : "";
        if (nativeTemplateIntersIds.length() > 0) {
            nativeTemplateIntersIdList = nativeTemplateIntersIds.split(";");
        }
        String nativeBannerIds = params.contains("AD_MAX_NATIVE_BANNER_ID") ? params.getString("AD_MAX_NATIVE_BANNER_ID") : "";
        if (nativeBannerIds.length() > 0) {
            nativeBannerIdList = nativeBannerIds.split(";");
        }
        String nativeBigIds = params.contains("AD_MAX_NATIVE_BIG_ID") ? params.getString("AD_MAX_NATIVE_BIG_ID") : "";
        if (nativeBigIds.length() > 0) {
            nativeBigIdList = nativeBigIds.split(";");
        }
        String nativeIntersIds = params.contains("AD_MAX_NATIVE_INTERS_ID") ? params.getString("AD_MAX_NATIVE_INTERS_ID") : "";
        if (nativeIntersIds.length() > 0) {
            nativeIntersIdList = nativeIntersIds.split(";");
        }
    }

    public void init(final Activity activity) {
        initEvent("start");
        parseParams(MARSDK.getInstance().getMetaParams());
        AppLovinSdk.getInstance(activity.getBaseContext()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity.getBaseContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(LOG_TAG, "onSdkInitialized");
                // Set before the UI-thread work runs, so inoutJudge can pass its first guard while
                // ads are still being requested.
                isInit = true;
                // AppLovin SDK is initialized, start loading ads
                MARSDK.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initEvent("success");
                        initAd();
                    }
                });
            }
        });
        // Sent as soon as initializeSdk returns, so "end" can come before "success", which is sent
        // from the callback.
        initEvent("end");
        // Only the first init adds the listener, which holds no activity.
        if (callBackAdded) return;
        callBackAdded = true;
        MARSDK.getInstance().addPluginCallBackListener(new IPluginCallBackListener() {
            @Override
            public void call(String key, String value) {
                // The value under "AppLovinSdk" replaces the SDK's targeting keywords with a
                // one-element list holding the whole string.
                if (key.equals("AppLovinSdk")) {
                    AppLovinSdk.getInstance(MARSDK.getInstance().getContext()).getTargetingData().setKeywords(Arrays.asList(value));
                }
            }
        });
    }

    /**
     * Builds a new ad object on each call; an enum value not listed returns null.
     */
    @Override
    protected AdBase genAd(AdInstTypeEnum keyValue) {
        switch (keyValue) {
            case SYSTEM_BANNER:
                return new BannerAd();
            case SYSTEM_INTERS:
                return new IntersAd();
            case SYSTEM_INTERS_VIDEO:
                return new IntersVideoAd();
            case SYSTEM_VIDEO:
                return new VideoAd();
            case NATIVE_BANNER:
                return new NativeBannerAd();
            case NATIVE_BIG:
                return new NativeBigAd();
            case NATIVE_INTERS:
                return new NativeIntersAd();
            case NATIVE_TEMPLATE_BIG:
                return new NativeTemplateBigAd();
            case NATIVE_TEMPLATE_INTERS:
                return new NativeTemplateInterAd();
        }
        return null;
    }

    /**
     * Each event records sdk "max", the stage name and the current time in milliseconds; if a put
     * fails, the trace is printed and the event is still sent.
     */
    private void initEvent(String key) {
        JSONObject params = new JSONObject();
        try {
            params.put("sdk_name", "max");
            params.put("init_type", key);
            params.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MARSDK.getInstance().customEvent("marsdk_init", params);
    }

    /**
     * The checks run in order, and any failure returns before showSplash(null) is reached.
     */
    @Override
    protected void inoutJudge() {
        if (!isInit) {
            Log.e(LOG_TAG, "not init");
            return;
        }
        if (isShowingNotCloseAd) {
            Log.e(LOG_TAG, "isShowingNotCloseAd");
            return;
        }
        if (!inOutEnable()) {
            return;
        }
        showSplash(null);
    }

    /**
     * Reads the switch and params from MARSDKAdControl on every call, so remote changes apply at
     * the next check; the params are only tested for null and are not read.
     */
    private boolean inOutEnable() {
        MARSDKAdControl ctrl = MARSDKAd.getInstance().getControl();
        switch_in_out = ctrl.getSwitchInOut();
        JSONObject params = ctrl.getInOutParams();

        if (!switch_in_out) {
            Log.d(LOG_TAG, "switch_in_out is false.");
            return false;
        }
        if (params == null) {
            Log.d(LOG_TAG, "getInOutParams is null.");
            return false;
        }

        return true;
    }
}
