/*
 * Forwards SDK analytics and ad events to the YFDataAgent data service, buffering events in memory
 * until its init callback reports success. onAppCreate starts the agent and sets channel and
 * register-time properties, attachBaseContext registers a report plug that routes custom events
 * into trackEvent, and onActivityCreate hooks an ad listener that turns ad codes into sdk_ad
 * events. trackEvent lower-cases parameter keys and sends once initialized is true, and otherwise
 * queues a PendingEvent that onInitSuccess replays. Ad revenue is also summed in persistent
 * storage and sent as count_revenue once the total reaches a floor.
 */
package com.torlavio.sdk.hw.easpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MARSDKParams;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdCode;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.ISdkAdEventListener;
import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.plugin.IReportPlug;
import com.torlavio.sdk.hw.utils.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EASProPlug implements IPlug {
    /**
     * Set only by onInitSuccess; while false, trackEvent queues instead of sending and onAppCreate
     * starts init again.
     */
    public boolean initialized = false;
    /**
     * Grows without limit while init has not succeeded; if init fails, what is queued here is
     * never sent.
     */
    public List<PendingEvent> pendingEvents = new ArrayList<>();
    /**
     * Reloaded from storage at the start of each accumulateRevenue call, so the stored value, not
     * this field, carries the running total.
     */
    public double countRevenue;
    private boolean adListenerAdded;

    public class PendingEvent {
        public String eventName;
        /**
         * Held by reference, so changes the caller makes to this object before replay are what
         * gets sent.
         */
        public JSONObject params;

        public PendingEvent(String eventName, JSONObject params) {
            this.eventName = eventName;
            this.params = params;
        }
    }

    /**
     * Taken from the REPORT_EASPRO_CHANNEL meta parameter or _default, then sent as the Channel
     * super and user property.
     */
    public String channel;

    @Override
    public void onAppCreate(Application app) {
        // Reported before the initialized check, so each call emits a start event even when init
        // is skipped.
        reportInit("start");

        MARSDKParams params = MARSDK.getInstance().getMetaParams();
        if (params.contains("REPORT_EASPRO_CHANNEL")) {
            channel = params.getString("REPORT_EASPRO_CHANNEL");
        } else {
            channel = "_default";
        }

        // A call after success only refreshes channel; the properties below are not set again.
        if (initialized) return;

        YFDataAgent.setLogSwitch(false);
        YFDataAgent.init(app, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                // 初始化成功
                initialized = true;
                // 上报缓存的事件
                if (pendingEvents.size() > 0) {
                    // initialized is already true, so each replayed trackEvent sends at once
                    // instead of adding to the list being iterated, which would throw
                    // ConcurrentModificationException.
                    for (PendingEvent pendingEvent : pendingEvents) {
                        trackEvent(pendingEvent.eventName, pendingEvent.params);
                    }
                }
                // Emptied after replay so a later success callback cannot send the same events
                // twice.
                pendingEvents.clear();

                Log.d("MARSDK-HW-EASProPlug", "onInitSuccess");

                reportInit("success");
            }

            // Only logs; initialized stays false, so events keep queuing and a later onAppCreate
            // tries init again.
            @Override
            public void onInitFailed(String errMsg) {
                // 初始化失败
                Log.d("MARSDK-HW-EASProPlug", "onInitFailed " + errMsg);
            }
        });

        // 设置超级属性
        JSONObject defaultProperty = new JSONObject();
        try {
            defaultProperty.put("Channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set right after the init call without waiting for its callback.
        YFDataAgent.setSuperProperties(defaultProperty);
        // 用户属性
        YFDataAgent.trackUserSet(defaultProperty.toString());
        // 设置注册时间
        JSONObject registerTime = new JSONObject();
        try {
            registerTime.put("RegisterTime", getTodayData("yyyy-MM-dd HH:mm:ss.SSS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YFDataAgent.trackUserSetOnce(registerTime.toString());

        reportInit("end");
    }

    @Override
    public void attachBaseContext(Context context) {
        // User properties go straight to the agent even before init succeeds, while custom events
        // pass through trackEvent and are queued until then.
        MARSDK.getInstance().addReportPlug(new IReportPlug() {
            @Override
            public void setUserProperty(JSONObject property) {
                YFDataAgent.trackUserSet(property.toString());
                Log.d("MARSDK-HW-EASProPlug", "track user set: " + property);
            }

            @Override
            public void customEvent(String eventName, JSONObject args) {
                trackEvent(eventName, args);
            }
        });
    }

    @Override
    public String getName() {
        return "report_easpro";
    }

    public String getTodayData(String stringFormat) {
        // Locale.CHINA fixes digit and symbol formatting; the time zone is still the device
        // default.
        SimpleDateFormat sdf = new SimpleDateFormat(stringFormat, Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // The first activity registers the ad listener; a later one adds none.
        if (adListenerAdded) return;
        adListenerAdded = true;
        // Read once at the first activity creation; later changes to the switch do not affect this
        // listener.
        final boolean switchOn = MARSDKAd.getInstance().getControl().getSwitchReportEvent();

        MARSDKAd.getInstance().addListener(new ISdkAdEventListener() {
            @Override
            public void onResult(int rid, Object param) {
                if(switchOn){
                    if (param != null) {
                        AdEventDTO adEvent = (AdEventDTO) param;
                        JSONObject params = getAdEventData(rid, adEvent);
                        try {
                            String action = params.getString("ad_action");
                            // Load failures are reported only for interstitials; for every other
                            // type, including UNKNOWN, they are dropped.
                            if (AdTypeEnum.INTERS != adEvent.adType) {
                                // 其它类型广告的加载失败不上报了
                                if("load_failed".equals(action)) {
                                    return;
                                }
                            }
                            if("".equals(action)) {
                                // 为空的事件不上报
                                return;
                            }
                            // Sent before revenue accumulation, so each revenue event yields its
                            // own sdk_ad record and possibly a count_revenue one too.
                            trackEvent("sdk_ad", params);

                            if("revenue".equals(action)) {
                                // Reads back the double put by getAdEventData; 0.005 is the floor
                                // that triggers a count_revenue event.
                                double ad_revenue = (double) params.get("ad_revenue");
                                accumulateRevenue(EASProPlug.this, ad_revenue,0.005);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
    }

    // Builds the "sdk_ad" event parameters from an ad event
    private JSONObject getAdEventData(int rid, AdEventDTO adEvent) {
        JSONObject params = new JSONObject();
        // Codes not listed below keep their number as text, e.g. a code of 99 becomes action "99".
        String action = "" + rid;
        switch (rid) {
            case MARSDKAdCode.CODE_AD_SHOW:
                action = "play";
                break;
            case MARSDKAdCode.CODE_AD_HIDE:
                action = "hide";
                break;
            case MARSDKAdCode.CODE_AD_CLICK:
                action = "click";
                break;
            case MARSDKAdCode.CODE_AD_RESULT:
                action = "result";
                break;
            case MARSDKAdCode.CODE_AD_LOAD_FAILED:
                action = "load_failed";
                break;
            case MARSDKAdCode.CODE_AD_TRY_SHOW:
                action = "try";
                break;
            case MARSDKAdCode.CODE_AD_LOAD_SUCCESS:
                action = "load_success";
                break;
            case MARSDKAdCode.CODE_AD_REVENUE:
                action = "revenue";
                break;
            default:
                break;
        }
        String adType;
        switch (adEvent.adType) {
            case BANNER:
                adType = "banner";
                break;
            case INTERS:
                adType = "inters";
                break;
            case SPLASH:
                adType = "splash";
                break;
            case VIDEO:
                adType = "video";
                break;
            // Unlisted types, including UNKNOWN, give an empty ad_type.
            default:
                adType = "";
                break;
        }
        try {
            params.put("ad_action", action);
            params.put("ad_plug_name", adEvent.plugName);
            params.put("ad_type", adType);
            params.put("ad_inst_type", adEvent.adInstType.getKey());
            params.put("num", 1);
            params.put("ad_revenue", adEvent.revenue);
            params.put("ad_revenue_currency", adEvent.revenueCurrency);
            params.put("ad_channel", adEvent.adChannel);
            params.put("ad_group", adEvent.adGroup);
            params.put("ad_plan", adEvent.adPlan);
            params.put("ad_idea", adEvent.adIdea);
            params.put("ad_idea_pos", adEvent.adIdeaPos);
            params.put("ad_channel_group", adEvent.adChannelGroup);
            params.put("ad_channel_idea", adEvent.adChannelIdea);
            params.put("ad_channel_plan", adEvent.adChannelPlan);
            params.put("ad_channel_idea_pos", adEvent.adChannelIdeaPos);
            params.put("ad_reward_amount", adEvent.rewardAmount);
            params.put("ad_is_reward", adEvent.isReward);
            params.put("ad_message", adEvent.message);
            params.put("ad_network", adEvent.network);
            params.put("ad_load_time", adEvent.loadAdTime);
            params.put("ad_display_name", adEvent.displayName);
            JSONObject eventParams = adEvent.eventParams;
            // Merged after the standard keys, so an extra key like AD_TYPE, lower-cased to
            // ad_type, replaces the value set above.
            if (eventParams != null) {
                Iterator<String> keys = eventParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key.toLowerCase(Locale.ROOT), adEvent.eventParams.get(key));
                }
            }
        } catch (JSONException e) {
            // A failing put stops filling, and the partly built object is still returned.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public Object plugCall(String cmd, Object... args) {
        // Only the track command is handled; every call returns null, and one with fewer than two
        // args is ignored.
        if (cmd.compareTo("track") == 0) {
            if (args.length < 2) return null;
            // Arguments must be a String name and a JSONObject; other types throw
            // ClassCastException.
            trackEvent((String) args[0], (JSONObject) args[1]);
        }
        return null;
    }

    public final void trackEvent(String eventName, JSONObject params) {
        if (initialized) {
            JSONObject jsonObjectLowerCase = new JSONObject();
            // Keys differing only in case collapse into one lower-case key, and the one iterated
            // later wins.
            Iterator<String> keys = params.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String lowerKey = key.toLowerCase(Locale.ROOT);
                try {
                    jsonObjectLowerCase.put(lowerKey,params.get(key));
                } catch (JSONException e) {
                    // Turns a put failure, such as a NaN value, into an unchecked exception that
                    // reaches the caller.
                    throw new RuntimeException(e);
                }
            }

            Log.d("MARSDK-HW-EASProPlug", "eventName:"+eventName+" params:"+jsonObjectLowerCase.toString());
            YFDataAgent.trackEvents(eventName, jsonObjectLowerCase.toString());
        } else {
            // Queues the caller's params as given; keys are lower-cased only when replayed.
            pendingEvents.add(new PendingEvent(eventName, params));
        }
    }

    public static void accumulateRevenue(EASProPlug plug,double adRevenue,double floor) {
        Context context = MARSDK.getInstance().getContext();
        Float zero = 0f;
        // Defaults to 0 when nothing is stored; the total is kept as a float, so small amounts may
        // round.
        plug.countRevenue = StoreUtils.getFloat(context, "TRACK_COUNT_REVENUE",zero).floatValue();
        plug.countRevenue = plug.countRevenue + adRevenue;
        // Example with floor 0.005: stored 0.003 plus 0.001 gives 0.004, which is stored; a later
        // 0.002 brings it to 0.006, which is sent as count_revenue and resets the store to 0.
        if(plug.countRevenue>=floor){
            JSONObject ad_data = new JSONObject();
            try {
                ad_data.put("count_revenue",plug.countRevenue);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Goes through trackEvent, so before init it is queued while the stored total is still
            // reset.
            plug.trackEvent("sdk_ad",ad_data);
            Log.d("MARSDK-HW-EASProPlug", "track revenue  countRevenue : " + plug.countRevenue);
            StoreUtils.putFloat(context,"TRACK_COUNT_REVENUE",zero);
        }else{
            Log.d("MARSDK-HW-EASProPlug", "store revenue  countRevenue : " + plug.countRevenue);
            StoreUtils.putFloat(context,"TRACK_COUNT_REVENUE",(float) plug.countRevenue);
        }
    }


    /**
     * Sent through MARSDK.customEvent as marsdk_init with sdk_name EAS, the status and the current
     * epoch milliseconds.
     */
    public final void reportInit(String status) {
        JSONObject data = new JSONObject();
        try {
            data.put("sdk_name", "EAS");
            data.put("init_type", status);
            data.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MARSDK.getInstance().customEvent("marsdk_init", data);
    }

}
