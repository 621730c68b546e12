/*
 * Connects Firebase to the SDK when an activity is created. It installs a report plug that
 * forwards custom events to Analytics and a remote-config plug that serves fetched values. It also
 * registers an ad-revenue listener, logs the messaging token and reads the advertising ID off the
 * main thread. It then sets Remote Config defaults, fetches and activates them, and copies the
 * results into the shared ad control object. Queued config requests are released once by
 * onRemoteFetch, triggered by fetch success, fetch failure or an 8-second timeout, whichever comes
 * first. onActivityCreate must run before onRemoteFetch, because onRemoteFetch reads remoteConfig
 * and remoteParamsMap.
 */
package com.torlavio.sdk.hw.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdCode;
import com.torlavio.sdk.hw.ad.MARSDKAdControl;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.ISdkAdEventListener;
import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.plugin.IRemoteConfigPlug;
import com.torlavio.sdk.hw.plugin.IReportPlug;
import com.torlavio.sdk.hw.utils.StoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePlug implements IPlug {

    private final static String LOG_TAG = "MARSDK-HW-Firebase";
    /**
     * This flag goes from false to true once, inside onRemoteFetch, and never back. It decides
     * whether a config request is queued or answered immediately.
     */
    private boolean remoteFetched = false;
    /**
     * Starts as an empty map and is replaced only when a fetch succeeds, so a request answered
     * before that receives an empty JSON object.
     */
    private Map<String, FirebaseRemoteConfigValue> allValues = new HashMap<>();
    /**
     * Holds callbacks that arrived before the first onRemoteFetch. Each one is invoked when that
     * method flushes them.
     */
    private List<IRemoteConfigPlug.IReqRemoteConfig> reqRemoteConfigs = new ArrayList<>();

    @Override
    public String getName() {
        return "remote_firebase";
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public Object plugCall(String call, Object... args) {
        return null;
    }

    private FirebaseAnalytics analytics;
    /**
     * Ensures adListener registers its revenue listener only once for this instance.
     */
    private boolean adListenerAdded;


    /**
     * Converts every stored config value to its string form. If a put throws, the exception is
     * printed and the partly filled object is still returned.
     */
    private JSONObject allValue2json() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : this.allValues.keySet()) {
                jsonObject.put(key, this.allValues.get(key).asString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private FirebaseRemoteConfig remoteConfig;
    //将定义的key value存入
    Map<String, Object> remoteParamsMap;


    @Override
    public void onActivityCreate(Activity act, Bundle savedInstanceState) {
        // The init events "start", "success" and "end" bracket the setup. "success" is sent once
        // the settings are requested, and "end" is sent right after the fetch starts, not when it
        // finishes.
        initEvent("start");

        //关联打点
        analytics = FirebaseAnalytics.getInstance(act);


        // Registers a report plug; its setUserProperty is empty, so only custom events reach
        // Analytics.
        MARSDK.getInstance().addReportPlug(new IReportPlug() {


            @Override
            public void setUserProperty(JSONObject data) {

            }

            @Override
            public void customEvent(String name, JSONObject data) {
                Bundle params = new Bundle();
                // Only String, Integer, Long and Double values are copied into the Bundle. Other
                // types, such as Boolean or nested JSON, are dropped silently. A key that fails to
                // read is skipped without stopping the loop.
                Iterator it = data.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    try {
                        Object object = data.get(key);
                        if (object instanceof String) {
                            params.putString(key, data.getString(key));
                        } else if (object instanceof Integer) {
                            params.putInt(key, data.getInt(key));
                        } else if (object instanceof Long) {
                            params.putLong(key, data.getLong(key));
                        } else if (object instanceof Double) {
                            params.putDouble(key, data.getDouble(key));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(LOG_TAG, "customEvent " + name + "==" + params.toString());
                analytics.logEvent(name, params);
            }


        });

        // The remote-config plug reads this instance's shared state, so its answers change once
        // allValues is replaced.
        MARSDK.getInstance().setRemoteConfigPlug(new IRemoteConfigPlug() {
            @Override
            public void reqRemoteConfig(IRemoteConfigPlug.IReqRemoteConfig iReqRemoteConfig) {
                // Before the first flush the callback waits in the queue. After the flush it runs
                // at once on the caller's thread with whatever allValues holds at that moment.
                if (!remoteFetched) {
                    reqRemoteConfigs.add(iReqRemoteConfig);
                } else {
                    iReqRemoteConfig.callback(allValue2json());
                }
            }

            @Override
            public String getRemoteConfig(String s) {

                // Returns null for any key not present in the fetched map, including every key
                // while the map is still empty.
                FirebaseRemoteConfigValue firebaseRemoteConfigValue = allValues.get(s);
                if (firebaseRemoteConfigValue != null) {
                    return firebaseRemoteConfigValue.asString();
                } else {
                    return null;
                }
            }

            @Override
            public JSONObject getAllRemoteConfig() {
                return allValue2json();
            }
        });


        adListener();

        cloudMessaging();
        // Runs on a new thread because the advertising ID lookup blocks.
        setGAIDUserProperty(act);

        remoteConfig = FirebaseRemoteConfig.getInstance();


        // A minimum fetch interval of 3600 seconds means fetches within an hour of the last
        // successful one are served from Remote Config's cache rather than the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);


        initEvent("success");


        // These defaults apply to any key the fetched config lacks, and they are also what
        // setFirebaseProperties starts from.
        remoteParamsMap = new HashMap<>();

        //---------------系统广告控制---------------
        //开屏
        remoteParamsMap.put("switch_splash", true);//开屏开关
        //banner
        remoteParamsMap.put("switch_banner", true);//banner开关
        //插屏
        remoteParamsMap.put("switch_inters", true);//插屏开关
        //视频
        remoteParamsMap.put("switch_video", true);//视频开关
        //上报事件
        remoteParamsMap.put("switch_report_event", true);//上报事件开关
        // Values are in seconds; the completion handler multiplies them by 1000.
        remoteParamsMap.put("interval_time_show_inters_after_reward", 10);//激励后限制展示插屏间隔时间
        remoteParamsMap.put("interval_time_show_inters_after_inters", 5);//插屏后限制展示插屏间隔时间

        // Read back with getLong and passed on unscaled, since it is a count rather than a time.
        remoteParamsMap.put("new_user_inters_start_show_number", 0);//新用户起始展示插屏次数

        remoteParamsMap.put("inters_style_order", "");//插屏样式优先序
        //插屏间隔控制
        remoteParamsMap.put("switch_inters_dynamic", false);//动态插屏开关
        // Nested JSON defaults are read back as JSON text through getString and handed to the
        // control object as strings.
        JSONObject intersDynamicParams = new JSONObject();
        try {
            intersDynamicParams.put("start_number", 0);//动态插屏开始次数
            intersDynamicParams.put("interval_time", 0);//动态插屏间隔时间
            intersDynamicParams.put("max_times", 0);//动态插屏最大间隔次数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        remoteParamsMap.put("inters_dynamic_params", intersDynamicParams);

        //切后台时
        remoteParamsMap.put("switch_in_out", false);//使用进出插屏
        JSONObject inOutParams = new JSONObject();///切后台展示广告参数
        try {
            inOutParams.put("ad_type", AdTypeEnum.INTERS.getCode());//广告类型
            inOutParams.put("interval_times", 0);//间隔次数
            inOutParams.put("interval_time", 0);//每次间隔时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteParamsMap.put("in_out_params", inOutParams);


        //原生插屏点击
        remoteParamsMap.put("switch_native_inters_delays", false);//原生插屏点击
        JSONObject nativeIntersDelaysParams = new JSONObject();
        try {
            // Here the exception is swallowed without logging, unlike the two blocks above.
            nativeIntersDelaysParams.put("admob_network_ctr", 0.0);
            nativeIntersDelaysParams.put("facebook_network_ctr", 0.0);
            nativeIntersDelaysParams.put("delay_time", 0);
        } catch (Exception e) {

        }
        remoteParamsMap.put("native_inters_delays_click", nativeIntersDelaysParams);


        // Setting defaults before fetchAndActivate gives the getters a fallback for keys the
        // server does not send.
        remoteConfig.setDefaultsAsync(remoteParamsMap);

        // The real-time listener only logs the changed keys. Nothing here activates those keys or
        // copies them into the control object.
        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d(LOG_TAG, "Updated keys: " + configUpdate.getUpdatedKeys());
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.w(LOG_TAG, "Config update error with code: " + error.getCode(), error);
            }
        });


        // The completion and failure listeners are scoped to the activity, so Tasks removes them
        // when the activity stops. An unsuccessful completion does nothing in onComplete and is
        // handled by the failure listener.
        remoteConfig.fetchAndActivate().
                addOnCompleteListener(act, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when newly fetched values were activated; false when the
                            // activated values were already current.
                            boolean updated = task.getResult();
                            Log.d(LOG_TAG, "remoteConfig onComplete params updated: " + updated);

                            // Copies each switch and parameter into the shared ad control object,
                            // which takes time values in milliseconds.
                            MARSDKAdControl control = MARSDKAd.getInstance().getControl();
                            //控制赋值

                            control.setSwitchSplash(remoteConfig.getBoolean("switch_splash"));
                            control.setSwitchBanner(remoteConfig.getBoolean("switch_banner"));
                            control.setSwitchInters(remoteConfig.getBoolean("switch_inters"));
                            control.setSwitchVideo(remoteConfig.getBoolean("switch_video"));
                            control.setSwitchReportEvent(remoteConfig.getBoolean("switch_report_event"));


                            // With the defaults, 10 seconds after a reward ad becomes 10000 ms,
                            // and 5 seconds after an interstitial becomes 5000 ms.
                            control.setTimeIntersShowAfterReward(remoteConfig.getLong("interval_time_show_inters_after_reward") * 1000);
                            control.setTimeIntersShowAfterInters(remoteConfig.getLong("interval_time_show_inters_after_inters") * 1000);
                            control.setNewUserIntersStartShowNumber(remoteConfig.getLong("new_user_inters_start_show_number"));

                            control.setIntersStyleOrder(remoteConfig.getString("inters_style_order"));

                            control.setSwitchIntersDynamic(remoteConfig.getBoolean("switch_inters_dynamic"));
                            // Passed as the JSON text of the nested default object or of the
                            // fetched value.
                            control.setIntersDynamicParams(remoteConfig.getString("inters_dynamic_params"));

                            control.setSwitchInOut(remoteConfig.getBoolean("switch_in_out"));
                            control.setInOutParams(remoteConfig.getString("in_out_params"));

                            control.setSwitchNatIntersDelays(remoteConfig.getBoolean("switch_native_inters_delays"));
                            control.setNativeIntersDelaysParams(remoteConfig.getString("native_inters_delays_click"));


                            Log.d(LOG_TAG, "config:switch_splash:" + remoteConfig.getBoolean("switch_splash"));

                            Log.d(LOG_TAG, "config:switch_banner:" + remoteConfig.getBoolean("switch_banner"));
                            Log.d(LOG_TAG, "config:switch_inters:" + remoteConfig.getBoolean("switch_inters"));
                            Log.d(LOG_TAG, "config:switch_video:" + remoteConfig.getBoolean("switch_video"));
                            Log.d(LOG_TAG, "config:switch_report_event:" + remoteConfig.getBoolean("switch_report_event"));

                            Log.d(LOG_TAG, "config:interval_time_show_inters_after_reward:" + remoteConfig.getLong("interval_time_show_inters_after_reward"));
                            Log.d(LOG_TAG, "config:interval_time_show_inters_after_inters:" + remoteConfig.getLong("interval_time_show_inters_after_inters"));
                            Log.d(LOG_TAG, "config:new_user_inters_start_show_number:" + remoteConfig.getLong("new_user_inters_start_show_number"));
                            Log.d(LOG_TAG, "config:inters_style_order:" + remoteConfig.getString("inters_style_order"));
                            Log.d(LOG_TAG, "config:switch_inters_dynamic:" + remoteConfig.getBoolean("switch_inters_dynamic"));
                            Log.d(LOG_TAG, "config:inters_dynamic_params:" + remoteConfig.getString("inters_dynamic_params"));
                            Log.d(LOG_TAG, "config:switch_in_out:" + remoteConfig.getBoolean("switch_in_out"));
                            Log.d(LOG_TAG, "config:in_out_params:" + remoteConfig.getString("in_out_params"));
                            Log.d(LOG_TAG, "config:switch_native_inters_delays:" + remoteConfig.getBoolean("switch_native_inters_delays") + "==" + control.getSwitchNatIntersDelays());
                            Log.d(LOG_TAG, "config:native_inters_delays_click:" + remoteConfig.getString("native_inters_delays_click"));


                            // allValues must be assigned before onRemoteFetch so that queued
                            // callers receive the fetched values. If the 8-second timeout has
                            // already flushed them, they keep the empty result and only later
                            // requests see this map.
                            FirebasePlug.this.allValues = remoteConfig.getAll();
                            onRemoteFetch();
                            // Reports "1" for a successful fetch.
                            FirebasePlug.this.isConfig("1");
                        }
                    }
                }).addOnFailureListener(act, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(LOG_TAG, "remoteConfig onFailure: " + e.getMessage());
                // A failure still releases the queue, with allValues normally empty, and then
                // reports "0".
                onRemoteFetch();
                FirebasePlug.this.isConfig("0");
            }
        });

        initEvent("end");


        // The Handler posts to the looper of the thread running onActivityCreate. After 8000 ms it
        // forces the flush, so waiting callers are answered even if the fetch never completes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRemoteFetch();
            }
        }, 8000);

    }

    /**
     * Idempotent: only the first call among success, failure and timeout does anything. That call
     * snapshots the config into user properties, sets the flag, and answers every queued request
     * on the UI thread.
     */
    private void onRemoteFetch() {
        if (remoteFetched) {
            return;
        }
        // Runs before the flag is set, which keeps this snapshot to a single call.
        setFirebaseProperties(remoteParamsMap);
        remoteFetched = true;
        if (reqRemoteConfigs.size() > 0) {
            MARSDK.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // The JSON is built once inside the posted task and shared by every queued
                    // callback.
                    JSONObject allRemoteConfig = allValue2json();
                    for (IRemoteConfigPlug.IReqRemoteConfig reqRemoteConfig : reqRemoteConfigs) {
                        reqRemoteConfig.callback(allRemoteConfig);
                    }
                }
            });
        }
    }

    /**
     * Sends "marsdk_config" with the fetch outcome ("1" or "0") and the stored first-launch value.
     * Any exception is ignored, so a failure here never disturbs the fetch handling.
     */
    private void isConfig(String enable) {
        //配置成功失败次数统计
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fbase_controls", enable);

            // Reads the stored value under the key "fristtime" as it stands, using 0 when nothing
            // has been stored.
            long first_launch = StoreUtils.getLong(MARSDK.getInstance().getContext(), "fristtime", 0);
            jsonObject.put("marsdk_firsttime", first_launch);
            MARSDK.getInstance().customEvent("marsdk_config", jsonObject);

        } catch (Exception ignored) {

        }
    }

    /**
     * Sends "marsdk_init" tagged with the stage name and the current time in milliseconds.
     */
    private void initEvent(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk_name", "firebase");
            jsonObject.put("init_type", type);
            jsonObject.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MARSDK.getInstance().customEvent("marsdk_init", jsonObject);
    }

    private void setFirebaseProperties(Map remoteParamsMap) {
        // Starts from a copy of the defaults and overwrites most keys with the current getter
        // results. inters_style_order, switch_native_inters_delays and native_inters_delays_click
        // are not overwritten, so they keep their default values.
        JSONObject eventParams = new JSONObject(remoteParamsMap);
        JSONObject userProperties = new JSONObject();

        try {
            eventParams.put("switch_splash", remoteConfig.getBoolean("switch_splash"));
            eventParams.put("switch_banner", remoteConfig.getBoolean("switch_banner"));
            eventParams.put("switch_inters", remoteConfig.getBoolean("switch_inters"));
            eventParams.put("switch_video", remoteConfig.getBoolean("switch_video"));
            eventParams.put("switch_report_event", remoteConfig.getBoolean("switch_report_event"));
            eventParams.put("interval_time_show_inters_after_reward", remoteConfig.getLong("interval_time_show_inters_after_reward"));
            eventParams.put("interval_time_show_inters_after_inters", remoteConfig.getLong("interval_time_show_inters_after_inters"));
            eventParams.put("new_user_inters_start_show_number", remoteConfig.getLong("new_user_inters_start_show_number"));
            eventParams.put("switch_inters_dynamic", remoteConfig.getBoolean("switch_inters_dynamic"));
            eventParams.put("inters_dynamic_params", remoteConfig.getString("inters_dynamic_params"));
            eventParams.put("switch_in_out", remoteConfig.getBoolean("switch_in_out"));
            eventParams.put("in_out_params", remoteConfig.getString("in_out_params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The whole snapshot is nested under the single "rc_ad" property.
            userProperties.put("rc_ad", eventParams);
            MARSDK.getInstance().setUserProperty(userProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the messaging token asynchronously; it is only logged, and a failure is logged with
     * its exception.
     */
    private void cloudMessaging() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(LOG_TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(LOG_TAG, "Token: " + token);
                    }
                });

    }

    private void adListener() {
        // Registered by the first activity only, so each impression is logged once.
        if (adListenerAdded) return;
        adListenerAdded = true;
        MARSDKAd.getInstance().addListener(new ISdkAdEventListener() {
            @Override
            public void onResult(int eventType, Object param) {
                AdEventDTO eventDTO = (AdEventDTO) param;
                // Only revenue events are logged; they are recorded as "ad_impression" with the
                // value in USD.
                if (eventType == MARSDKAdCode.CODE_AD_REVENUE) {
                    double revenue = eventDTO.revenue;
                    Log.d(LOG_TAG, "revenue: " + revenue);

                    // The Analytics instance is fetched again from the SDK context, so this
                    // listener does not depend on the activity passed earlier.
                    analytics = FirebaseAnalytics.getInstance(MARSDK.getInstance().getContext());
                    Bundle params = new Bundle();
                    params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                    // The ad platform label is a fixed string, while source, format and unit come
                    // from the event.
                    params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
                    params.putString(FirebaseAnalytics.Param.AD_SOURCE, eventDTO.adChannel);
                    params.putString(FirebaseAnalytics.Param.AD_FORMAT, eventDTO.displayName);
                    params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, eventDTO.adIdea);
                    params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");// 以美元为单位的收入
                    analytics.logEvent("ad_impression", params);
                    Log.d(LOG_TAG, "params: " + params);
                }

            }
        });
    }

    private void setGAIDUserProperty(Activity act) {
        new Thread(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gaid", getGoogleGAID(act));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "gaid: " + jsonObject);
            // Called on the background thread, with an empty "gaid" whenever the lookup fails.
            MARSDK.getInstance().setUserProperty(jsonObject);
        }).start();
    }

    /**
     * This call blocks, so callers should run it off the main thread as setGAIDUserProperty does.
     * Every exception is logged and leads to an empty result.
     */
    public String getGoogleGAID(Context mContext) {
        AdvertisingIdClient.Info adInfo = null;
        String result = "";
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        } catch (IOException e) {
            Log.e("getGAID", "IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID", "GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e("getGAID", "Exception:" + e.toString());
        }

        // If any step above failed, adInfo stays null and the method returns an empty string.
        if (adInfo != null) {
            result = adInfo.getId();
            Log.w("getGAID", "gaid:" + result);
        }

        return result;
    }


}
