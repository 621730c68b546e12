/*
 * Sends SDK events to Thinking Analytics. Custom events come in through plugCall and through the
 * IReportPlug adapter registered in attachBaseContext, and ad events come from a listener on
 * MARSDKAd; all of them end up in track. Until onActivityCreate builds the ThinkingAnalyticsSDK
 * instance from meta params, track buffers events in the static trackCache, and initialization
 * then replays them. onActivityCreate also sets channel and registration properties, turns on
 * automatic tracking, and registers an activity listener that reports the last tracked event when
 * an activity stops.
 */
package com.torlavio.sdk.hw.thinking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MARSDKParams;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdCode;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.IActivity;
import com.torlavio.sdk.hw.listener.ISdkAdEventListener;
import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.plugin.IReportPlug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thinking Analytics
 */
public class ThinkingDataPlug implements IPlug {

    private static final String LOG_TAG = "MARSDK-HW-TA";

    /**
     * Null until onActivityCreate initializes it with a non-empty app id; track and
     * setUserPropertys branch on this.
     */
    private ThinkingAnalyticsSDK sdk;
    /**
     * Limits the ad listener to one registration across repeated onActivityCreate calls on this
     * instance.
     */
    private boolean adListenerAdded;

    /**
     * Static, so events buffered by any instance before initialization share one list; entries are
     * replayed in insertion order once the SDK exists, then the list is cleared.
     */
    private static List<TrackObj> trackCache = new ArrayList<>();
    /**
     * Reset on each onActivityCreate, "_default" when the meta param is absent; setProperties
     * sends it as Channel.
     */
    private String CHANNEL;

    /**
     * Name and payload of the most recent event sent to the SDK, read by the activity-stop
     * listener; events that were only cached do not update them.
     */
    private String lastTrackName;
    private JSONObject lastTrackObj;

    /**
     * AD_ACTION is the property key; the constants after it are the values describing what
     * happened to an ad.
     */
    private final String AD_ACTION = "ad_action";
    private final String AD_CLICK = "clickAd";
    private final String AD_PLAY = "play";
    private final String AD_SUCCESS = "success";
    private final String AD_LOAD_SUCCESS = "loadSuccess";
    private final String AD_LOAD_FAILED = "loadFailed";
    private final String AD_TRY_SHOW = "try";
    private final String AD_HIDE = "hide";
    private final String AD_REVENUE = "ad_revenue";

    @Override
    public Object plugCall(String action, Object... args) {
        // Only the "track" action does anything: args[0] is cast to the event name and args[1] to
        // a JSONObject, and fewer than two args are ignored; every call returns null.
        if (action.compareTo("track") == 0) {
            if (args.length < 2) {
                return null;
            }
            track((String) args[0], (JSONObject) args[1]);
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context context) {

        // Routes MARSDK's report calls into this plugin, so custom events are buffered before
        // initialization like any other.
        MARSDK.getInstance().addReportPlug(new IReportPlug() {
            @Override
            public void customEvent(String key, JSONObject event) {
                track(key, event);
            }

            @Override
            public void setUserProperty(JSONObject userJson) {
                setUserPropertys(userJson);
            }
        });
    }

    @Override
    public void onAppCreate(Application app) {

    }

    private void track(String eventName, JSONObject obj) {
        // With an SDK the event is sent and remembered as the last one; without one it is appended
        // to trackCache for onActivityCreate to replay.
        if (sdk != null) {
            Log.d(LOG_TAG, "track:" + eventName + ":" + obj.toString());
            lastTrackName = eventName;
            lastTrackObj = obj;
            sdk.track(eventName, obj);
        } else {
            trackCache.add(new TrackObj(eventName, obj));
        }
    }

    class TrackObj {
        String name;
        JSONObject obj;

        TrackObj(String name, JSONObject obj) {
            this.name = name;
            this.obj = obj;
        }
    }

    /**
     * Must run after sdk is assigned. Each step has its own try, so a failure in one still lets
     * the others run. Channel is set as a super property attached to later events and as a user
     * property, while RegisterTime uses user_setOnce so a value already stored for the user is
     * kept.
     */
    public void setProperties() {
        try {
            JSONObject params = new JSONObject();
            params.put("Channel", CHANNEL);
            sdk.setSuperProperties(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject params = new JSONObject();
            params.put("Channel", CHANNEL);
            sdk.user_set(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject params = new JSONObject();
            params.put("RegisterTime", getTodayData("yyyy-MM-dd HH:mm:ss.SSS"));
            sdk.user_setOnce(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time in the device's default time zone; the pattern used by
     * setProperties gives a date, a 24-hour time and three digits of milliseconds.
     */
    public String getTodayData(String format) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return dateFormat.format(date);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

        MARSDKParams metaParams = MARSDK.getInstance().getMetaParams();

        // Absent keys fall back to an empty app id, the default url, channel "_default" and ad
        // events enabled.
        String apiKey = metaParams.contains("REPORT_THINKING_APPID") ? metaParams.getString("REPORT_THINKING_APPID") : "";
        String url = metaParams.contains("REPORT_THINKING_SERVEL_URL") ? metaParams.getString("REPORT_THINKING_SERVEL_URL") : "";
        CHANNEL = metaParams.contains("REPORT_THINKING_CHANNEL") ? metaParams.getString("REPORT_THINKING_CHANNEL") : "_default";
        boolean enableAd = metaParams.contains("REPORT_THINKING_IS_AD_EVENT") ? metaParams.getBoolean("REPORT_THINKING_IS_AD_EVENT") : true;

        // Without an app id nothing is initialized, so sdk stays null and each later track call
        // adds to trackCache.
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://report.example/";
        }
        // Runs while sdk is still null, so this "start" event is cached and only sent in the
        // replay below, after "success".
        this.initEvent("start");
        /*01.开始初始化 SDK*/
        TDConfig config = TDConfig.getInstance(MARSDK.getInstance().getContext(), apiKey, url);
        // Built from the MARSDK context, not the activity; from here on track sends directly.
        sdk = ThinkingAnalyticsSDK.sharedInstance(config);
        setProperties();

        // Turns on the SDK's automatic install, start, end, screen view, click and crash events.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        sdk.enableAutoTrack(eventTypeList);
        this.initEvent("success");
        // Iterating is possible because sdk is now set, so track sends each event instead of
        // appending to the list being walked.
        if (trackCache.size() > 0) {
            for (TrackObj obj : trackCache) {
                track(obj.name, obj.obj);
            }
            trackCache.clear();
        }
        // Read once here; later changes to the control switch are not seen by the listener. Ad
        // events need both this switch and enableAd. Only the first activity registers the
        // listener.
        final boolean reportEvent = MARSDKAd.getInstance().getControl().getSwitchReportEvent();
        if (enableAd && !adListenerAdded) {
            adListenerAdded = true;
            MARSDKAd.getInstance().addListener(new ISdkAdEventListener() {
                @Override
                public void onResult(int code, Object obj) {
                    if (!reportEvent) {
                        return;
                    }
                    if (obj == null) {
                        return;
                    }
                    AdEventDTO dto = (AdEventDTO) obj;
                    // Show and revenue go through reportAdShow, which drops unsuccessful events;
                    // hide, click, reward and try-show are sent whatever their success; loads go
                    // through reportAdLoad. Any other code is ignored.
                    switch (code) {
                        case MARSDKAdCode.CODE_AD_SHOW: // ad played
                            reportAdShow(dto, AD_PLAY);
                            break;
                        case MARSDKAdCode.CODE_AD_HIDE: // ad hidden
                            reportAdEvent(dto, AD_HIDE);
                            break;
                        case MARSDKAdCode.CODE_AD_CLICK: // ad clicked
                            reportAdEvent(dto, AD_CLICK);
                            break;
                        case MARSDKAdCode.CODE_AD_RESULT: // ad rewarded
                            reportAdEvent(dto, AD_SUCCESS);
                            break;
                        case MARSDKAdCode.CODE_AD_LOAD_FAILED: // ad load failed
                            reportAdLoad(dto, AD_LOAD_FAILED);
                            break;
                        case MARSDKAdCode.CODE_AD_TRY_SHOW: // ad show attempted
                            reportAdEvent(dto, AD_TRY_SHOW);
                            break;
                        case MARSDKAdCode.CODE_AD_LOAD_SUCCESS: // ad loaded
                            reportAdLoad(dto, AD_LOAD_SUCCESS);
                            break;
                        case MARSDKAdCode.CODE_AD_REVENUE: // ad revenue
                            reportAdShow(dto, AD_REVENUE);
                            break;
                    }
                }
            });
        }

        this.initEvent("end");
        // Registered on every call, unlike the ad listener, which adListenerAdded guards.
        MARSDK.getInstance().addActivityListener(new IActivity() {
            @Override
            public void onActivityStop() {
                Log.d(LOG_TAG, "onActivityStop: ");
                JSONObject obj = new JSONObject();
                try {
                    // Nests the previous event under h_event. For example, after initEvent("end")
                    // it sends xa_eventHide with
                    // {"h_event":{"mar_init":{"sdk_name":"ta","init_type":"end"}}}. When the last
                    // event was xa_eventHide itself, the payload stays empty.
                    if (lastTrackName != null && !lastTrackName.equals("xa_eventHide")) {
                        JSONObject lastEvent = new JSONObject();
                        lastEvent.put(lastTrackName, lastTrackObj);
                        obj.put("h_event", lastEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This makes xa_eventHide the last event, so a second stop with nothing tracked in
                // between sends an empty object.
                track("xa_eventHide", obj);
            }
        });
    }

    /**
     * Only successful shows or revenue are reported, under an event named after the ad type; for
     * example, a successful VIDEO show becomes track("video", {ad_action:"play", num:1, ...}).
     * eventParams entries are copied last and overwrite fixed keys of the same name. A
     * JSONException stops the filling, but the partial object is still tracked.
     */
    private void reportAdShow(AdEventDTO dto, String code) {
        if (!dto.success) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put(AD_ACTION, code);
            obj.put("inst_type", dto.adInstType.toString());
            obj.put("num", 1);
            obj.put("price", dto.revenue);
            obj.put("ad_channel", dto.adChannel);
            obj.put("ad_idea", dto.adIdea);
            obj.put("ad_channel_idea_pos", dto.adChannelIdeaPos);
            obj.put("revenue_currency", dto.revenueCurrency);

            if (dto.eventParams != null) {
                Iterator<String> it = dto.eventParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    obj.put(key, dto.eventParams.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        track(getAdInstType(dto), obj);
    }

    /**
     * Same fields as reportAdShow but with no success check, so these events are sent whatever
     * dto.success holds.
     */
    private void reportAdEvent(AdEventDTO dto, String code) {
        JSONObject obj = new JSONObject();
        setAdEvent(obj, dto, code);
        track(getAdInstType(dto), obj);
    }

    /**
     * Fills obj in place; eventParams entries come last and win over fixed keys of the same name.
     */
    private void setAdEvent(JSONObject obj, AdEventDTO dto, String code) {
        try {
            obj.put(AD_ACTION, code);
            obj.put("num", 1);
            obj.put("inst_type", dto.adInstType.toString());
            obj.put("ad_channel", dto.adChannel);
            obj.put("price", dto.revenue);
            obj.put("ad_idea", dto.adIdea);
            obj.put("ad_channel_idea_pos", dto.adChannelIdeaPos);
            obj.put("revenue_currency", dto.revenueCurrency);

            if (dto.eventParams != null) {
                Iterator<String> it = dto.eventParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    obj.put(key, dto.eventParams.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every load event carries loadAdTime; a failure adds the error message instead of the price
     * and placement fields, and eventParams are merged last either way.
     */
    private void reportAdLoad(AdEventDTO dto, String code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(AD_ACTION, code);
            obj.put("inst_type", dto.adInstType.toString());
            obj.put("num", 1);
            obj.put("loadAdTime", dto.loadAdTime);
            if (code.equals(AD_LOAD_FAILED)) {
                obj.put("error_message", dto.message);

            } else {
                obj.put("price", dto.revenue);
                obj.put("ad_channel", dto.adChannel);
                obj.put("ad_idea", dto.adIdea);
                obj.put("ad_channel_idea_pos", dto.adChannelIdeaPos);
                obj.put("revenue_currency", dto.revenueCurrency);
            }

            if (dto.eventParams != null) {
                Iterator<String> it = dto.eventParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    obj.put(key, dto.eventParams.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track(getAdInstType(dto), obj);
    }

    /**
     * Sends a mar_init event marking an initialization stage: start, success or end.
     */
    private void initEvent(String type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sdk_name", "ta");
            obj.put("init_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("mar_init", obj);
    }


    private void setUserPropertys(JSONObject obj) {
        Log.d(LOG_TAG, "setUserPropertys: " + obj);
        // SDK is not initialized before onActivityCreate or without an app id
        if (sdk == null) {
            // Unlike track, nothing is buffered here, so properties set before initialization are
            // dropped.
            return;
        }
        sdk.user_set(obj);
    }

    /**
     * Maps the ad type to the event name; any other type, including null, gives "unknown".
     */
    private String getAdInstType(AdEventDTO dto) {
        if (dto.adType == AdTypeEnum.VIDEO) {
            return "video";
        } else if (dto.adType == AdTypeEnum.INTERS) {
            return "inters";
        } else if (dto.adType == AdTypeEnum.BANNER) {
            return "banner";
        } else if (dto.adType == AdTypeEnum.SPLASH) {
            return "splash";
        }
        return "unknown";
    }

    @Override
    public String getName() {
        return "thinking_data";

    }
}
