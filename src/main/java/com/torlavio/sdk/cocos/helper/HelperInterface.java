/*
 * Bridges a Cocos script layer to the SDK's ad, payment, remote-config and device services through
 * static methods. Most script-facing calls post their work to the UI thread with runOnUiThread,
 * parse JSON strings from script into JSONObject or PayParams, and hand them to MARSDKAd,
 * MARSDKPay or MARSDK. Results travel back as JavaScript snippets passed to the shared static
 * HelperListener's callToCocos, each guarded by an if(window.X) check so that a missing script
 * handler is skipped. init must run before any method that reports back, because it stores that
 * listener and registers the ad, network and payment callbacks.
 */
package com.torlavio.sdk.cocos.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdCode;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.IAdShowStatusListener;
import com.torlavio.sdk.hw.listener.INetworkListener;
import com.torlavio.sdk.hw.listener.ISdkAdEventListener;
import com.torlavio.sdk.hw.pay.MARSDKPay;
import com.torlavio.sdk.hw.pay.PayParams;
import com.torlavio.sdk.hw.plugin.IRemoteConfigPlug;
import com.torlavio.sdk.hw.utils.GUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperInterface {

    private static final String LOG_TAG = "MARSDK-HW-cocos-helper";
    /**
     * Constant returned as-is by getVersion.
     */
    private static final String MARSDKCocosHelpVersion="1.0.1";
    /**
     * The one bridge back to script, written by init and read by every callback and result method;
     * it is null until init runs.
     */
    private static HelperListener listener;
    private static boolean listenersAdded;


    /**
     * Stores the bridge and wires the SDK callbacks. The payment callback is set again on every
     * call, unlike the ad and network listeners, which are added once.
     */
    public static void init(HelperListener inter) {
        listener = inter;
        // The ad and network listeners call the current HelperListener, so a later init only
        // replaces it and registers them no more.
        if (!listenersAdded) {
            listenersAdded = true;
            //广告事件监听
            MARSDKAd.getInstance().addListener(new ISdkAdEventListener() {
                @Override
                public void onResult(int code, Object object) {
                    // Events without a payload have no AdEventDTO to serialize, so they are
                    // dropped.
                    if (object == null) return;
                    // 1005 加载失败, 1001 展示, 1002 关闭, 1003 点击
                    if (code == MARSDKAdCode.CODE_AD_LOAD_FAILED
                            || code == MARSDKAdCode.CODE_AD_SHOW
                            || code == MARSDKAdCode.CODE_AD_HIDE
                            || code == MARSDKAdCode.CODE_AD_CLICK) {
                        // These four codes are handled on the assumption that their payload is an
                        // AdEventDTO; other codes are ignored.
                        final AdEventDTO adEventDTO = (AdEventDTO) object;
                        // The JSON is built and sent on the UI thread, and the label passed to
                        // toJson ("load_failed", "play", "hide" or "click") tells script which
                        // event occurred.
                        MARSDK.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String params = "";
                                if (code == MARSDKAdCode.CODE_AD_LOAD_FAILED) {
                                    params = adEventDTO.toJson("load_failed");
                                } else if (code == MARSDKAdCode.CODE_AD_SHOW) {
                                    params = adEventDTO.toJson("play");
                                } else if (code == MARSDKAdCode.CODE_AD_HIDE) {
                                    params = adEventDTO.toJson("hide");
                                } else if (code == MARSDKAdCode.CODE_AD_CLICK) {
                                    params = adEventDTO.toJson("click");
                                }

                                // params is spliced in unquoted, so the text from toJson becomes a
                                // JavaScript literal argument.
                                listener.callToCocos("if(window.MARSDKHWAndroidAdResult){window.MARSDKHWAndroidAdResult(" + params + ")}");
                            }
                        });

                    }
                }
            });
            MARSDK.getInstance().addNetworkListener(new INetworkListener() {
                @Override
                public void isConnected(boolean isConnected, String type) {
                    // isConnected is concatenated as the literal true or false; the network type
                    // is not forwarded to script.
                    listener.callToCocos("if(window.MARSDKNetworkCallback){ window.MARSDKNetworkCallback(" +
                            isConnected +
                            ")}");
                }
            });
        }
        //支付监听
        MARSDKPay.getInstance().setPayCallback(new MARSDKPay.PayCallback() {
            @Override
            public void onResult(boolean success, PayParams payParams) {
                // The PayParams string form is inserted verbatim as the second argument of
                // MARSDKHWPayCallback.
                payResult(success, payParams.toString());

            }

            @Override
            public void onPayParamList(List<PayParams> list) {
                // Each item's toString is parsed again as a JSON object. If any item fails, the
                // exception is absorbed and ProductListCallback is not sent at all. An empty list
                // sends [].
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (PayParams payParams : list) {
                        JSONObject jsonObject = new JSONObject(payParams.toString());
                        jsonArray.put(jsonObject);
                    }
                    ProductResult(jsonArray.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    //======AD INTERFACE
//旧的接口，参数未使用
    public static void showBanner(final int position){
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDKAd.getInstance().showBanner();
            }
        });

    }

    /**
     * The position overload above ends in the same SDK call.
     */
    public static void showBanner() {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDKAd.getInstance().showBanner();
            }
        });
    }

    /**
     * Non-empty data is parsed as a JSON object and stored as the banner's ad event parameters
     * before the banner is shown. A parse failure is only logged, and the banner is still shown
     * without parameters.
     */
    public static void showBannerData(final String data) {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(LOG_TAG, "showBannerData data is :" + data);
                    if (data != null && !data.equals("")) {
                        JSONObject jsonObject = new JSONObject(data);
                        MARSDKAd.getInstance().setAdEventParams(AdTypeEnum.BANNER, jsonObject);
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "showBannerData data is Exception:" + e.toString());
                }
                MARSDKAd.getInstance().showBanner();
            }
        });
    }

    /**
     * Posted to the UI thread like the show calls, so hide and show requests run there in the
     * order they were made.
     */
    public static void hideBanner() {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDKAd.getInstance().hideBanner();
            }
        });
    }

    /**
     * Same as showIntersData with no event parameters.
     */
    public static void showInters() {
        showIntersData(null);
    }

    /**
     * No status listener is supplied, so this path sends no MARSDKHWAndroidIntersCallback.
     */
    public static void showTwoInters() {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDKAd.getInstance().showTwoInters(null);
            }
        });
    }

    /**
     * Handles parameters the same way as showBannerData, using the interstitial type, then reports
     * back to script when the ad errors or hides.
     */
    public static void showIntersData(final String data) {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(LOG_TAG, "showIntersData data is :" + data);
                    if (data != null && !data.equals("")) {
                        JSONObject jsonObject = new JSONObject(data);
                        MARSDKAd.getInstance().setAdEventParams(AdTypeEnum.INTERS, jsonObject);
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "showIntersData data is Exception:" + e.toString());
                }
                MARSDKAd.getInstance().showInters(new IAdShowStatusListener() {
                    @Override
                    public void onShow(AdEventDTO adEventDTO) {
                    }

                    @Override
                    public void onClick(AdEventDTO adEventDTO) {
                        Log.d(LOG_TAG, "showInters onClick");
                    }

                    @Override
                    public void onError() {
                        // Error and hide send the same callback with no argument, so script cannot
                        // tell them apart.
                        listener.callToCocos("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }");
                    }

                    @Override
                    public void onHide() {
                        listener.callToCocos("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }");
                    }

                    @Override
                    public void onResult(AdEventDTO adEventDTO) {

                    }

                });
            }
        });
    }
    //广告是否已加载
    public static boolean getIntersFlag(){
       // These loaded-state queries run on the caller's thread and are not posted to the UI
       // thread.
       return  MARSDKAd.getInstance().getIntersFlag();
    }
    public static boolean getVideoFlag(){
        return  MARSDKAd.getInstance().getVideoFlag();
    }
    public static boolean getNativeBigFlag(){
        return  false;
    }

    /**
     * Handles parameters the same way as showBannerData, using the video type. Only onResult
     * reports back to script.
     */
    public static void showVideoData(final String data) {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(LOG_TAG, "showVideoData data is :" + data);
                    if (data != null && !data.equals("")) {
                        JSONObject jsonObject = new JSONObject(data);
                        MARSDKAd.getInstance().setAdEventParams(AdTypeEnum.VIDEO, jsonObject);
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "showVideoData data is Exception:" + e.toString());
                }
                MARSDKAd.getInstance().showVideo(new IAdShowStatusListener() {
                    @Override
                    public void onShow(AdEventDTO adEventDTO) {
                    }

                    @Override
                    public void onClick(AdEventDTO adEventDTO) {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onResult(AdEventDTO adEventDTO) {
                        boolean isReward = false;
                        // A null DTO counts as no reward, so onResult(null) sends
                        // MARSDKHWAndroidRewardVideoCallback(false).
                        if (adEventDTO != null && adEventDTO.isReward) isReward = true;
                        Log.d(LOG_TAG, "onResult: " + isReward);
                        listener.callToCocos("if(window.MARSDKHWAndroidRewardVideoCallback){ window.MARSDKHWAndroidRewardVideoCallback(" +
                                isReward +
                                ")}");
                    }
                });
            }
        });
    }

    public static void showVideo() {
        showVideoData(null);
    }
    public static void hideNativeBig() {
        // do nothing
    }

    public static void showNativeBig(final String data) {
        // do nothing
    }


    //======BASE======
    public static void setPluginCallBack(String pluginName, String callbackName) {
        MARSDK.getInstance().setPluginCallBack(pluginName, callbackName);
    }

    /**
     * Unlike most calls here, the event is sent straight from the caller's thread.
     */
    public static void reportEvent(final String event, final String data) {
        // Null or empty event names are ignored. If data is null or does not parse as a JSON
        // object, the stack trace is printed and nothing is reported.
        if (TextUtils.isEmpty(event)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d("MARSDK-HW", "reportEvent" + event + ":" + jsonObject.toString());
        MARSDK.getInstance().customEvent(event, jsonObject);
    }


    public static void phoneVibrate(String time) {
        Vibrator vibrator = (Vibrator) MARSDK.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Only the exact string "short" gives a 50 ms pulse. Any other value, such as "long" or
        // "", vibrates for 500 ms, and a null time throws NullPointerException.
        if (time.equals("short")) {
            vibrator.vibrate(50);
        } else {
            vibrator.vibrate(500);
        }

    }

    public static String getLanguage() {
        // Returns the language code of the current resources locale, such as "en" for an English
        // configuration.
        return MARSDK.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
    }

    public static String getRemoteConfig(String key) {
        String v = MARSDK.getInstance().getRemoteConfig(key);
        // A null from the SDK becomes "", so script always receives a string for a single key.
        if (v == null) {
            return "";
        }
        return v;
    }

    public static String getAllRemoteConfig() {
        JSONObject jsonObject = MARSDK.getInstance().getAllRemoteConfig();
        // Unlike getRemoteConfig, a missing configuration is returned as null rather than as an
        // empty string.
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    public static void reqRemoteConfig() {
        MARSDK.getInstance().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
            @Override
            public void callback(JSONObject jsonObject) {
                // The fetched JSONObject is not forwarded. The callback only announces that the
                // request returned, after which values are read through getRemoteConfig or
                // getAllRemoteConfig.
                listener.callToCocos("if(window.MARSDKHWAndroidReqRemoteConfigCallback){ window.MARSDKHWAndroidReqRemoteConfigCallback()}");
            }
        });
    }

    public static void showReviewAlert() {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches by plugin name and method name to the services_google plugin.
                MARSDK.getInstance().callPlug("services_google", "showReviewAlert");
            }
        });


    }

    public static void startAppStore(String appid) {
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDK.getInstance().callPlug("services_google", "startAppStore");
            }
        });


    }


    public static boolean isNetworkConnected() {
        return GUtils.getIsNetworkAvailable();
    }

    /**
     * If data does not parse, the stack trace is printed and jsonObject stays null, and that null
     * is still passed on to MARSDK.
     */
    public static void setUserProperty(String data) {
        Log.d(LOG_TAG, "setUserProperty: " + data);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MARSDK.getInstance().setUserProperty(jsonObject);
    }

    /**
     * Builds PayParams from a JSON object. Missing strings become "" through optString, and a
     * missing productType becomes 0. price is read only when the key is present, so
     * {"productId":"a"} yields price 0, while a non-numeric price throws and takes the failure
     * path below.
     */
    public static void pay(final String data) {

        Log.d(LOG_TAG, "pay:" + data);
        final PayParams payParams = new PayParams();
        try {
            JSONObject jsonObject = new JSONObject(data);
            payParams.productId = jsonObject.optString("productId");
            payParams.productName = jsonObject.optString("productName");
            payParams.productDesc = jsonObject.optString("productDesc");
            payParams.price = jsonObject.has("price") ? jsonObject.getLong("price") : 0;
            payParams.productType = jsonObject.optInt("productType");
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the raw input is echoed back to script, as a quoted string, as a
            // failed payment, and no payment is started.
            payResult(false, JSONObject.quote(data));
            return;
        }

        // The payment starts on the UI thread only after a successful parse. Its outcome arrives
        // through the PayCallback registered in init, which calls payResult.
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MARSDKPay.getInstance().pay(payParams);
            }
        });


    }

    /**
     * 支付回调
     *
     * @param success
     */
    private static void payResult(boolean success, String data) {
        // For a failed parse of bad this builds window.MARSDKHWPayCallback(false,"bad"). data is
        // inserted raw, so callers pass either JSON text or an already quoted string.
        String sb = "if(window.MARSDKHWPayCallback){ window.MARSDKHWPayCallback(" +
                success +
                "," +
                data +
                ")}";
        listener.callToCocos(sb);
        Log.d(LOG_TAG, "pay OnResult:" + success + "==" + data);
    }

    /**
     * Expects a JSON array of objects with the same fields that pay reads. Product details come
     * back asynchronously through onPayParamList in init, which calls ProductResult.
     */
    public static void getProductInfo(final String data) {
        Log.d(LOG_TAG, "getProductInfo");
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONArray jsonArray = new JSONArray(data);
                    List<PayParams> payParamsList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element throws ClassCastException. The empty catch absorbs
                        // it, so no product query is made for any element.
                        JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                        PayParams payParams=new PayParams();
                        payParams.productId=jsonObject.optString("productId");
                        payParams.productName=jsonObject.optString("productName");
                        payParams.productDesc=jsonObject.optString("productDesc");
                        payParams.price= jsonObject.has("price")?jsonObject.getLong("price"):0;
                        payParams.productType=jsonObject.optInt("productType");
                        payParamsList.add(payParams);
                    }
                    MARSDKPay.getInstance().getProductInfo(payParamsList);
                    Log.d(LOG_TAG, "getProductInfo list" + payParamsList.size());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Wraps the JSON array text from onPayParamList in a call to window.ProductListCallback.
     */
    private static void ProductResult(String data) {
        String sb = "if(window.ProductListCallback){ window.ProductListCallback(" +
                data +
                ")}";
        listener.callToCocos(sb);
        Log.d(LOG_TAG, "ProductResult: " + data);
    }

    public static void PayCompensate() {
        // Forwards to the payment module's compensate. Any result reaches script only through the
        // PayCallback set in init.
        MARSDKPay.getInstance().compensate();
    }


    public static String getNetworkType() {
        return GUtils.getNetWorkTypeName(MARSDK.getInstance().getContext());
    }

    public static void setBannerState(int state) {
        // state is passed through without checks; MARSDKAd.setAdStatus decides what each value
        // means.
        MARSDKAd.getInstance().setAdStatus(AdTypeEnum.BANNER, state);
    }

    public static void setIntersState(int state) {
        MARSDKAd.getInstance().setAdStatus(AdTypeEnum.INTERS, state);
    }

    public static void startWifiSetting(){
        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //打开WiFi设置页
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Starts the system Wi-Fi settings screen from the SDK's activity rather than from
                // the application context, so no new-task flag is needed.
                MARSDK.getInstance().getActivity().startActivity(intent);
            }
        });

    }

    public static boolean isConnected(){
        // Runs on the caller's thread. It uses a different GUtils helper from isNetworkConnected.
        return GUtils.isConnected(MARSDK.getInstance().getContext());

    }
    public static String getVersion(){
        return MARSDKCocosHelpVersion;
    }


}
