/*
 * Holds the ad switches, the interstitial pacing settings and the JSON option blocks that MARSDKAd
 * consults, and decides whether an interstitial may show. getIntersEnable applies, in order, the
 * interstitial switch, a new-user threshold on a request counter kept in StoreUtils across
 * launches, and two cooldowns timed from the last interstitial and video hide. Those hide times
 * come from onResult, which MARSDKAd.dispatchEvent calls for every event before the listeners run.
 * Most other setters and getters only store and return values.
 */
package com.torlavio.sdk.hw.ad;

import android.util.Log;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.utils.StoreUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MARSDKAdControl {

    private static final String LOG_TAG = "MARSDK-HW-AdControl";

    /**
     * All four switches default to enabled; MARSDKAd checks splash, banner and video through
     * getters, while switchInters is read only inside getIntersEnable.
     */
    private boolean switchSplash = true;
    private boolean switchBanner = true;
    private boolean switchInters = true;
    private boolean switchVideo = true;


    /**
     * 激励视频广告播放后，距离下次播放插屏所需的时间（毫秒）
     */
    private long timeIntersShowAfterReward = 10000L;

    /**
     * 插屏广告播放后，距离下次播放插屏所需的时间（毫秒）
     */
    private long timeIntersShowAfterInters = 5000L;


    /**
     * 新用户插屏开始展示次数
     */
    private long newUserIntersStartShowNumber = 0;

    /**
     * 数据上报统计事件
     */
    private boolean switchReportEvent = true;


    private String intersStyleOrder;
    /**
     * 广告实例展示控制
     */
    private boolean switchInOut = false;
    private JSONObject inOutParams;
    private boolean switchIntersDynamic = false;
    private JSONObject intersDynamicParams;
    private boolean switchNatIntersDelays = false;
    private JSONObject nativeIntersDelaysParams;

    /**
     * Hide timestamps in milliseconds, kept only in memory; because they start at 0, the first
     * cooldown checks compare against the epoch and pass.
     */
    private long lastIntersShowTime = 0;
    private long lastVideoShowTime = 0;
    /**
     * Counts the getIntersEnable calls that got past the switch, saved under the same key the
     * constructor reads.
     */
    private long getIntersFlagNumber = 0;


    /**
     * Reads the counter saved by earlier runs, defaulting to 0, so the new-user threshold spans
     * app restarts.
     */
    public MARSDKAdControl(){
        getIntersFlagNumber = StoreUtils.getLong(MARSDK.getInstance().getContext(), "MARSDKAdControl.getIntersFlagNumber", 0);
    }

    public void setSwitchInters(boolean switchInters) {
        this.switchInters = switchInters;
    }

    public void setSwitchBanner(boolean switchBanner) {
        this.switchBanner = switchBanner;
    }

    public boolean getSwitchBanner() {
        return switchBanner;
    }

    public void setSwitchSplash(boolean switchSplash) {
        this.switchSplash = switchSplash;
    }

    public boolean getSwitchSplash() {
        return switchSplash;
    }

    public void setSwitchVideo(boolean switchVideo) {
        this.switchVideo = switchVideo;
    }

    public boolean getSwitchVideo() {
        return switchVideo;
    }

    public void setSwitchReportEvent(boolean switchReportEvent) {
        this.switchReportEvent = switchReportEvent;
    }

    public boolean getSwitchReportEvent() {
        return switchReportEvent;
    }

    public void setTimeIntersShowAfterReward(long timeIntersShowAfterReward) {
        this.timeIntersShowAfterReward = timeIntersShowAfterReward;
    }

    public void setTimeIntersShowAfterInters(long timeIntersShowAfterInters) {
        this.timeIntersShowAfterInters = timeIntersShowAfterInters;
    }

    public void setNewUserIntersStartShowNumber(long newUserIntersStartShowNumber) {
        this.newUserIntersStartShowNumber = newUserIntersStartShowNumber;
    }

    public String getIntersStyleOrder() {
        return intersStyleOrder;
    }

    public void setIntersStyleOrder(String intersStyleOrder) {
        this.intersStyleOrder = intersStyleOrder;
    }

    public void setSwitchInOut(boolean switchInOut) {
        this.switchInOut = switchInOut;
    }

    public boolean getSwitchInOut() {
        return switchInOut;
    }

    /**
     * On malformed JSON the error is logged and the previous value, possibly null, is kept.
     */
    public void setIntersDynamicParams(String intersDynamicParams) {
        try {
            this.intersDynamicParams = new JSONObject(intersDynamicParams);
        } catch (JSONException e) {
            Log.d(LOG_TAG, "setIntersDynamicParams params is error : " + intersDynamicParams);
            e.printStackTrace();
        }
    }

    public JSONObject getIntersDynamicParams() {
        return intersDynamicParams;
    }

    public void setInOutParams(String inOutParams) {
        try {
            this.inOutParams = new JSONObject(inOutParams);
        } catch (Exception e) {
            Log.d(LOG_TAG, "setInOutParams params is error : " + inOutParams);
            e.printStackTrace();
        }
    }

    public JSONObject getInOutParams() {
        return inOutParams;
    }

    public void setSwitchIntersDynamic(boolean switchIntersDynamic) {
        this.switchIntersDynamic = switchIntersDynamic;
    }

    public boolean getSwitchIntersDynamic() {
        return this.switchIntersDynamic;
    }
    public boolean getSwitchNatIntersDelays() {
        return this.switchNatIntersDelays;
    }

    public void setSwitchNatIntersDelays(boolean switchNatIntersDelays) {
        this.switchNatIntersDelays = switchNatIntersDelays;
    }

    public JSONObject getNativeIntersDelaysParams() {
        return nativeIntersDelaysParams;
    }

    /**
     * Parse errors are ignored here without logging, which leaves the old value in place.
     */
    public void setNativeIntersDelaysParams(String natDelaysParams) {
        try {
            this.nativeIntersDelaysParams = new JSONObject(natDelaysParams);
        } catch (Exception e) {
        }
    }


    /**
     * Returns true for every instance type, whatever the argument.
     */
    public boolean checkInstEnable(AdInstTypeEnum instType) {
        return true;
    }

    /**
     * Example: with a threshold of 2 and a stored counter of 0, the first call sees 0 < 2, counts
     * to 1 and returns false; the second sees 1 < 2 and counts to 2; the third passes, counts to 3
     * and reaches the cooldowns.
     */
    public boolean getIntersEnable() {
        if (!switchInters) {
            return false;
        }
        if(getIntersFlagNumber < newUserIntersStartShowNumber){
            Log.d(LOG_TAG, "getIntersEnable getIntersFlagNumber: " + getIntersFlagNumber + ";newUserIntersStartShowNumber: " + newUserIntersStartShowNumber);
            addGetIntersFlagNumber();
            return false;
        }
        // The count goes up before the cooldowns are checked, so calls they block still advance
        // it.
        addGetIntersFlagNumber();
        long nowTime = System.currentTimeMillis();
        // A zero or negative duration disables a cooldown. With a 5000 ms gap and the last
        // interstitial hidden at 100000, a call at 103000 fails because 3000 < 5000, and a call at
        // 105000 passes. Math.abs also blocks the call when the clock has moved back by less than
        // the gap.
        if(timeIntersShowAfterInters > 0 && Math.abs(nowTime - lastIntersShowTime) < timeIntersShowAfterInters){
            Log.d(LOG_TAG, "getIntersEnable nowTime: " + nowTime + ";lastIntersShowTime: " + lastIntersShowTime + ";timeIntersShowAfterInters:" + timeIntersShowAfterInters);
            return false;
        }
        if(timeIntersShowAfterReward > 0 && Math.abs(nowTime - lastVideoShowTime) < timeIntersShowAfterReward){
            Log.d(LOG_TAG, "getIntersEnable nowTime: " + nowTime + ";lastIntersShowTime: " + lastIntersShowTime + ";timeIntersShowAfterReward:" + timeIntersShowAfterReward);
            return false;
        }
        return true;
    }

    /**
     * Each increment is saved at once, under the key that the constructor reads.
     */
    public void addGetIntersFlagNumber(){
        getIntersFlagNumber += 1;
        StoreUtils.putlong(MARSDK.getInstance().getContext(), "MARSDKAdControl.getIntersFlagNumber", getIntersFlagNumber);
    }

    /**
     * 广告回调
     * @param code 回调事件CODE
     * @param obj 参数
     */
    public void onResult(int code, Object obj){
        // Only hide events change state, and obj must then be an AdEventDTO. Interstitial and
        // video hides restart their cooldowns, and other ad types are ignored.
        if(code == MARSDKAdCode.CODE_AD_HIDE){
            AdEventDTO eventDTO = (AdEventDTO) obj;
            switch (eventDTO.adType) {
                case INTERS:
                    lastIntersShowTime = System.currentTimeMillis();
                    break;
                case VIDEO:
                    lastVideoShowTime = System.currentTimeMillis();
                    break;
            }
        }
    }
}
