/*
 * Holds one ad event as public mutable fields that ad code fills in and listeners read, with two
 * renderings: toString for logs and toJson for a flat JSON string tagged with an action.
 */
package com.torlavio.sdk.hw.dto;

import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;

import org.json.JSONObject;

/**
 * @Description: 广告统计事件
 */
public class AdEventDTO {

    /**
     * Starts as UNKNOWN, which the EAS reporter turns into an empty ad_type string and which never
     * counts as interstitial there.
     */
    public AdTypeEnum adType = AdTypeEnum.UNKNOWN;    //广告类型

    public AdInstTypeEnum adInstType = AdInstTypeEnum.UNKNOWN;    //广告实例类型

    /**
     * The one string field with no default, so it is null until set and toString then prints
     * plugName='null'.
     */
    public String plugName; //广告平台名称

    public boolean success = false; //处理结果

    public boolean isNative = false;

    /**
     * Stays 0 unless set; a NaN or infinite value makes JSONObject.put throw, so toJson then
     * returns an empty string.
     */
    public double revenue = 0; //预估收益

    public String adChannel = "";

    public String adGroup = "";

    public String adPlan = "";

    public String adIdea = "";

    public String adIdeaPos = "";

    public String adChannelGroup = "";

    public String adChannelIdea = "";

    public String adChannelPlan = "";

    public String adChannelIdeaPos = "";

    public boolean isReward = false;

    public long rewardAmount = 0;

    public String rewardLabel = "";

    public String revenueCurrency = "";

    /**
     * Extra key-value pairs that the EAS reporter copies into the sdk_ad event with lower-cased
     * keys, where they can overwrite a standard key of the same lower-case name; neither toString
     * nor toJson includes them.
     */
    public JSONObject eventParams = new JSONObject();

    public String message = "";

    public String network = ""; //渠道

    /**
     * Sent as ad_load_time with no unit conversion.
     */
    public long loadAdTime = 0l; //加载广告时间，毫秒数

    public String displayName = ""; //广告自定义名字


    @Override
    public String toString() {
        return "{" +
                "adType=" + adType +
                ", adInstType=" + adInstType +
                ", plugName='" + plugName + '\'' +
                ", success=" + success +
                ", isNative=" + isNative +
                ", revenue=" + revenue +
                ", adChannel='" + adChannel + '\'' +
                ", adGroup='" + adGroup + '\'' +
                ", adPlan='" + adPlan + '\'' +
                ", adIdea='" + adIdea + '\'' +
                ", adIdeaPos='" + adIdeaPos + '\'' +
                ", adChannelGroup='" + adChannelGroup + '\'' +
                ", adChannelIdea='" + adChannelIdea + '\'' +
                ", adChannelPlan='" + adChannelPlan + '\'' +
                ", adChannelIdeaPos='" + adChannelIdeaPos + '\'' +
                ", isReward=" + isReward +
                ", rewardAmount=" + rewardAmount +
                ", rewardLabel='" + rewardLabel + '\'' +
                ", revenueCurrency='" + revenueCurrency + '\'' +
                ", message='" + message + '\'' +
                ", network='" + network + '\'' +
                ", loadAdTime=" + loadAdTime +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    /**
     * Uses action as ad_action and copies most fields under ad_-prefixed keys, leaving out
     * success, isNative, rewardLabel, revenueCurrency and eventParams; any exception, such as put
     * rejecting a NaN revenue, yields an empty string instead of partial JSON.
     */
    public String toJson(String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_action", action);
            jsonObject.put("ad_type", adType);
            jsonObject.put("ad_inst_type", adInstType);
            jsonObject.put("ad_plug_name", plugName);
            jsonObject.put("ad_revenue", revenue);
            jsonObject.put("ad_channel", adChannel);
            jsonObject.put("ad_group", adGroup);
            jsonObject.put("ad_plan", adPlan);
            jsonObject.put("ad_idea", adIdea);
            jsonObject.put("ad_idea_pos", adIdeaPos);
            jsonObject.put("ad_channel_group", adChannelGroup);
            jsonObject.put("ad_channel_idea", adChannelIdea);
            jsonObject.put("ad_channel_plan", adChannelPlan);
            jsonObject.put("ad_channel_idea_pos", adChannelIdeaPos);
            jsonObject.put("ad_is_reward", isReward);
            jsonObject.put("ad_reward_amount", rewardAmount);
            jsonObject.put("ad_message", message);
            jsonObject.put("ad_network", network);
            jsonObject.put("ad_load_time", loadAdTime);
            jsonObject.put("ad_display_name", displayName);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
