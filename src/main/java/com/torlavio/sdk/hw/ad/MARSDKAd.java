/*
 * Routes ad requests from the game to the current ad plugin and sends plugin events back out.
 * Plugins register through addPlug, and the show, hide and flag calls all go to curPlug, the most
 * recently added one. Banner, splash, interstitial and video show calls first ask MARSDKAdControl
 * whether they are allowed. Events enter through dispatchEvent, which lets the shared control
 * record hide times first and then hands each event to the listeners on the UI thread. When no
 * plugin is registered and the channel id is 0, flag checks can report ready, and the
 * listener-taking show calls answer with a simulated success after two seconds.
 */
package com.torlavio.sdk.hw.ad;

import android.os.Handler;
import android.util.Log;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.IAdShowStatusListener;
import com.torlavio.sdk.hw.listener.ISdkAdEventListener;
import com.torlavio.sdk.hw.listener.IVideoResultListener;
import com.torlavio.sdk.hw.plugin.IAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MARSDKAd {

    private static final String LOG_TAG = "MARSDK-HW-AD";

    /**
     * Created when the class loads, together with control, whose constructor reads a stored
     * counter through MARSDK's context.
     */
    private static MARSDKAd instance = new MARSDKAd();

    private List<ISdkAdEventListener> listeners = new ArrayList<>();

    /**
     * plugs and plugIndex drive only the rotation in getPlug; the show methods use curPlug
     * instead.
     */
    private List<IAd> plugs = new ArrayList<>();
    private IAd curPlug;
    private int plugIndex = 0;

    private MARSDKAdControl control = new MARSDKAdControl();


    public static MARSDKAd getInstance(){
        return instance;
    }

    public void addListener(ISdkAdEventListener listener){
        this.listeners.add(listener);
    }

    public void dispatchEvent(final int code, final Object obj){

        // Runs on the caller's thread before the post, so interstitial and video hide times are
        // already recorded when this method returns.
        control.onResult(code, obj);

        MARSDK.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(ISdkAdEventListener listener : listeners){
                    // Each listener is guarded separately, so one that throws does not stop the
                    // listeners after it from being called.
                    try {
                        listener.onResult(code, obj);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(LOG_TAG, "dispatchEvent failed. msg:" + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 添加广告插件
     * @param plug 广告插件
     */
    public void addPlug(IAd plug) {
        plugs.add(plug);
        // Each added plugin replaces curPlug, so with several plugins only the last one added
        // serves show calls.
        curPlug = plug;
    }

    /**
     * 获取广告插件
     */
    public IAd getPlug() {
        if(plugs.size() == 0){
            return null;
        }
        // Cycles through plugs in insertion order: with three plugins, calls return indexes 0, 1
        // and 2, then the fourth call sees plugIndex 3, resets it to 0 and returns the first
        // plugin again.
        if (plugIndex >= plugs.size()) {
            plugIndex = 0;
        }
        IAd plug = plugs.get(plugIndex);
        plugIndex++;

        return plug;
    }

    /**
     * 获取广告控制
     */
    public MARSDKAdControl getControl(){
        return control;
    }


    /**
     * 显示Banner广告
     */
    public void showBanner() {
        if (curPlug != null && control.getSwitchBanner()) {
            curPlug.getCtrl().showBanner(null);
        }
    }

    /**
     * 显示Banner广告
     */
    public void showBanner(int banner_position) {
        // banner_position is not used, so this behaves the same as showBanner().
        showBanner();
    }


    public void showBanner(IAdShowStatusListener result) {
        Log.d(LOG_TAG, "showBanner");
        if (curPlug != null && control.getSwitchBanner()) {
            curPlug.getCtrl().showBanner(result);
        }
    }



    /**
     * 设置广告事件参数
     */
    public void setAdEventParams(AdTypeEnum type, JSONObject jsonObject) {
        if (curPlug != null) {
            curPlug.getCtrl().setAdEvent(type, jsonObject);
        }
    }



    /**
     * 隐藏广告Banner广告
     */
    public void hideBanner() {
        Log.d(LOG_TAG, "hideBanner");
        if (curPlug != null) {
            curPlug.getCtrl().hideBanner();
        }
    }


    /**
     * 展示Splash广告
     */
    public void showSplash() {
        Log.d(LOG_TAG, "showSplash");
        if (curPlug != null && control.getSwitchSplash()) {
            curPlug.getCtrl().showSplash(null);
        }
    }

    public void showSplash(IAdShowStatusListener result) {
        Log.d(LOG_TAG, "showSplash");
        if (curPlug != null && control.getSwitchSplash()) {
            curPlug.getCtrl().showSplash(result);
        }
    }


    /**
     * 返回Interstitial广告是否有广告加载
     */
    public boolean getIntersFlag() {
        // getIntersEnable also advances the persisted request counter, so checking this flag and
        // then calling showInters counts twice.
        if(!control.getIntersEnable()){
            return false;
        }
        boolean res = false;
        if (curPlug != null) {
            res = curPlug.getCtrl().getIntersFlag();
        }else if(MARSDK.getInstance().getChannelId() == 0){
            res = true;
        }
        Log.d(LOG_TAG, "getIntersFlag:" + res);
        return res;
    }

    public void showInters() {
        Log.d(LOG_TAG, "showInters");
        if (curPlug != null && control.getIntersEnable()) {
            curPlug.getCtrl().showInters(null);
        }
    }

    public void showInters(IAdShowStatusListener result) {
        Log.d(LOG_TAG, "showInters");
        // This simulated path skips getIntersEnable, so the interstitial switch, the new-user
        // count and the cooldowns do not apply to it.
        if(curPlug == null && MARSDK.getInstance().getChannelId() == 0){
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the UI thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdEventDTO eventDTO = new AdEventDTO();
                    eventDTO.isReward = true;
                    eventDTO.adType = AdTypeEnum.INTERS;
                    eventDTO.success = true;
                    if(result != null) {
                        // The simulated success fires onShow and then onHide directly; nothing
                        // goes through dispatchEvent, so control records no interstitial hide
                        // time.
                        result.onShow(eventDTO);
                        result.onHide();
                    }

                }
            }, 2000);
        }else if (curPlug != null && control.getIntersEnable()) {
            curPlug.getCtrl().showInters(result);
        }
    }


    /**
     * 显示插屏广告
     */
    public void showTwoInters(IAdShowStatusListener result) {
        // No switch or pacing check is made here, unlike showInters.
        if (curPlug != null) {
            curPlug.getCtrl().showTwoInters(result);
        }
    }


    /**
     * 返回Video广告是否有广告加载
     */
    public boolean getVideoFlag() {
        // Unlike getIntersFlag, this only reads the video switch and changes no state.
        if(!control.getSwitchVideo()){
            return false;
        }
        boolean res = false;
        if (curPlug != null) {
            res = curPlug.getCtrl().getVideoFlag();
        }else if(MARSDK.getInstance().getChannelId() == 0){
            res = true;
        }
        Log.d(LOG_TAG, "getVideoFlag:" + res);
        return res;
    }


    public void showVideo() {
        Log.d(LOG_TAG, "showVideo");
        if (curPlug != null && control.getSwitchVideo()) {
            curPlug.getCtrl().showVideo(null);
        }
    }

    /**
     * 显示Video广告
     */
    public void showVideo(IAdShowStatusListener result) {
        Log.d(LOG_TAG, "showVideo");
        if(curPlug == null && MARSDK.getInstance().getChannelId() == 0){
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdEventDTO eventDTO = new AdEventDTO();
                    eventDTO.isReward = true;
                    eventDTO.adType = AdTypeEnum.VIDEO;
                    eventDTO.success = true;
                    if (result != null) {
                        // The video simulation calls onShow and then onResult, with no onHide.
                        result.onShow(eventDTO);
                        result.onResult(eventDTO);
                    }
                }
            }, 2000);
        }else if (curPlug != null && control.getSwitchVideo()) {
            curPlug.getCtrl().showVideo(result);
        }
    }
    
    
    public void showVideo(IVideoResultListener result) {
        Log.d(LOG_TAG, "showVideo");
        
        if(curPlug == null && MARSDK.getInstance().getChannelId() == 0){
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        AdEventDTO eventDTO = new AdEventDTO();
                        eventDTO.isReward = true;
                        eventDTO.adType = AdTypeEnum.VIDEO;
                        eventDTO.success = true;
                        result.result(eventDTO);
                    }
                }
            }, 2000);
        }else if (curPlug != null && control.getSwitchVideo()) {
            // Adapts the single-callback listener: only onResult is forwarded, while show, error,
            // hide and click are dropped, so result never hears of an error.
            curPlug.getCtrl().showVideo(new IAdShowStatusListener() {
                @Override
                public void onShow(AdEventDTO eventDTO) {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onHide() {

                }

                @Override
                public void onClick(AdEventDTO eventDTO) {

                }

                @Override
                public void onResult(AdEventDTO eventDTO) {
                    if (result != null) {
                        result.result(eventDTO);
                    }
                }
            });
        }
    }


    /**
     * Forwarded without any switch check, and does nothing when no plugin is registered.
     */
    public void setAdStatus(AdTypeEnum adType, int status) {
        if (curPlug != null) {
            curPlug.getCtrl().setStatus(adType, status);
        }
    }
}
