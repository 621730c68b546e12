/*
 * Manages one ad placement's lifecycle. It rotates through a list of ad ids, moves load state from
 * UNLOAD to LOADING to LOADED, holds a show requested before loading finishes, and reports each
 * load, show, hide, click and reward outcome to the IAdEvent delegate, the per-show listener and
 * the MARSDKAd dispatcher. Subclasses fill the do* hooks and call back onLoad, onShow, onHide,
 * onClick and onResult, while tick drives automatic reloads. init must run before load, tick or
 * logD, and setAdEvent before show, hide, onShow or onHide, because these read idList, adInstType
 * and adEvent.
 */
package com.torlavio.sdk.hw.ad;

import android.util.Log;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdLoadStatusEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.IAdShowStatusListener;
import com.torlavio.sdk.hw.utils.GUtils;

import org.json.JSONObject;

public class AdBase {

    private static final String LOG_TAG = "MARSDK-HW-AD"; // log tag

    protected AdTypeEnum adType;             // 广告类型
    protected AdInstTypeEnum adInstType;         // 广告投放位置类型
    private String[] idList;               // 广告id列表
    private IAdEvent adEvent;               // 用于处理广告事件的委托类

    private int idIndex = 0;                // 当前广告id索引
    protected AdLoadStatusEnum loadStatus = AdLoadStatusEnum.UNLOAD;         // 当前广告加载状态
    protected boolean isShowing = false;           // 广告是否展示中
    protected boolean successShow = false;       //广告是否显示成功
    protected boolean ready2show = false;	 //广告当前是否在准备显示状态
    protected int loadFailTimes = 0;               // 广告加载连续失败的次数
    protected int loadFailNumber = 0;              // 广告加载失败总次数，加载成功时不会重置为0（不同于loadFailTimes）
    protected long successShowTime = 0;            // 广告展示成功的时间
    private long lastShowIntervalTime = 0;         // 上一次成功展示到广告被隐藏的时间间隔
    protected long reshowIntervalTime = 0;          // 广告接下次展示，需要间隔的时间
    protected int showPos = 1;                      // 广告当前展示位置
    protected boolean lastHideByPlayer = false;    // 上一次关闭广告的原因，是否玩家主动关闭
    private long lastShowTime = 0;                 // 上一次广告展示的时间
    protected long lastHideTime = 0;               // 上一次广告隐藏时间
    protected JSONObject eventParams;                // 事件参数
    protected IAdShowStatusListener adShowStatusListener;         // 广告展示状态结果监听器
    /**
     * Each instance keeps its own start time, which loadAdTime in onLoad is measured against.
     */
    private long loadStartTime = -1;               // 广告加载开始时间
    private double revenue = 0;                    // 广告收益

    protected int status;                          // 广告当前状态

    /**
     * idList must hold at least one id, since load and genNextAdId index into it. With an empty
     * array tick compares loadFailTimes against 0, so it would always call doTick and never load.
     */
    public void init(AdTypeEnum adType, AdInstTypeEnum adInstType, String[] idList) {
        this.adType = adType;
        this.adInstType = adInstType;
        this.idList = idList;
        this.doInit();
    }

    public void setEventParams(JSONObject jsonObject) {
        eventParams = jsonObject;
    }

    public boolean getLastHideByPlayer() {
        return lastHideByPlayer;
    }

    public void setAdEvent(IAdEvent adEvent) {
        this.adEvent = adEvent;
    }

    protected void logD(String msg) {
        Log.d(LOG_TAG, "[" + adInstType.getKey() + "] " + msg);
    }

    /**
     * Shares idIndex with load, so both walk the same list round-robin. With 3 ids and idIndex 3,
     * the index wraps to 0, id[0] is returned and idIndex becomes 1.
     */
    protected String genNextAdId() {
        if (this.idIndex >= this.idList.length) {
            this.idIndex = 0;
        }
        logD("genNextAdId:" + this.idIndex + ":" + this.idList[this.idIndex]);
        return this.idList[this.idIndex++];
    }

    protected void doInit() {

    }

    /**
     * Runs only from UNLOAD. State becomes LOADING before doLoad so that a later onLoad is
     * accepted and repeat calls are ignored. idIndex advances after each attempt, so a failed load
     * retries with the next id.
     */
    public void load() {
        // 已加载中或已加载
        if (this.loadStatus != AdLoadStatusEnum.UNLOAD) {
            return;
        }
        // 更新状态
        this.loadStatus = AdLoadStatusEnum.LOADING;
        // 获取广告id
        if (this.idIndex >= idList.length) {
            this.idIndex = 0;
        }
        logD("load: " + this.idIndex + ":" + idList[this.idIndex]);
        // 加载广告
        loadStartTime = System.currentTimeMillis();
        this.doLoad(idList[this.idIndex]);
        this.idIndex++;
    }

    /**
     * Callbacks that arrive when not LOADING are dropped, such as late or duplicate ones. On
     * failure the state returns to UNLOAD and both failure counters rise, so tick will try the
     * next id.
     */
    protected void onLoad(boolean success, AdEventDTO adEventDTO) {
        // 不是加载中状态
        if (this.loadStatus != AdLoadStatusEnum.LOADING) {
            return;
        }
        logD("onLoad: " + success + ":" + adEventDTO.message);

        // loadAdTime is the milliseconds since load stamped loadStartTime; abs keeps it
        // non-negative if the wall clock moved back.
        if (loadStartTime >= -1)
            adEventDTO.loadAdTime = Math.abs(System.currentTimeMillis() - loadStartTime);
        // 广告加载成功
        if (success) {
            // 更新状态
            this.loadStatus = AdLoadStatusEnum.LOADED;
            // 拿到广告收益
            this.loadFailTimes = 0;
            revenue = adEventDTO.revenue;
            // 已经调用过show，立即展示
            if (this.ready2show) {
                this.doShow();
            }

            // 执行事件加载成功事件（1007）
            this.doDispatchEvent(MARSDKAdCode.CODE_AD_LOAD_SUCCESS, adEventDTO);
        }
        // 广告加载失败
        else {
            // 更新状态
            this.loadStatus = AdLoadStatusEnum.UNLOAD;
            // 记录重试次数
            this.loadFailTimes++;
            this.loadFailNumber++;
            // 执行事件加载失败事件（1005）
            this.doDispatchEvent(MARSDKAdCode.CODE_AD_LOAD_FAILED, adEventDTO);
        }
    }

    protected void doLoad(String adId) {

    }

    /**
     * True only when loaded and not showing. As a side effect it zeroes loadFailTimes, which lets
     * tick resume loading after its retry cap was reached.
     */
    public boolean getFlag() {
        this.loadFailTimes = 0;
        return this.loadStatus == AdLoadStatusEnum.LOADED && !isShowing;
    }

    /**
     * The try-show event is always dispatched first. The call is then rejected through onError if
     * a show is active or pending, if successShow is set and a listener was given, or if the
     * delegate vetoes it.
     */
    public void show(IAdShowStatusListener adShowStatusListener) {
        // 记录广告展示事件（1006）
        this.doDispatchEvent(MARSDKAdCode.CODE_AD_TRY_SHOW, this.genAdEvent());

        // 当前正在显示或已经调用过显示时，直接回调错误
        if (this.isShowing || this.ready2show) {
            // Both failure counters are cleared even when the call is rejected, which also lifts
            // tick's retry cap.
            this.loadFailTimes = 0;
            this.loadFailNumber = 0;

            if (adShowStatusListener != null) {
                adShowStatusListener.onError();
            }
            return;
        }

        // 通知监听者，是否允许广告展示
        if( this.successShow && adShowStatusListener != null ) {
            adShowStatusListener.onError();
            return;
        }
        if (!this.adEvent.show(this)) {
            if (adShowStatusListener != null) {
                adShowStatusListener.onError();
            }
            return;
        }

        // 记录广告展示监听器
        this.adShowStatusListener = adShowStatusListener;
        // 更新状态
        this.isShowing = true;
        this.lastHideByPlayer = false;
        this.loadFailTimes = 0;   // 广告加载连续失败的次数
        this.loadFailNumber = 0;   // 广告加载失败总次数
        logD("show: " + this.loadStatus.toString());
        // 已经加载完毕，立即展示
        if (this.loadStatus == AdLoadStatusEnum.LOADED) {
            this.doShow();
        }
        // 没有准备好，延迟展示
        else {
            this.ready2show = true;
        }
    }

    protected void doShow() {

    }

    protected void doHide() {

    }

    /**
     * Writes type, placement and params into the caller's DTO itself, then hands it to the
     * MARSDKAd singleton.
     */
    private void doDispatchEvent(int eventWhat, AdEventDTO adEventDTO) {
        // 扩展信息写到adEventDTO中
        adEventDTO.adType = adType;
        adEventDTO.adInstType = adInstType;
        adEventDTO.eventParams = eventParams;
        // 执行事件
        MARSDKAd.getInstance().dispatchEvent(eventWhat, adEventDTO);
    }

    /**
     * Builds a DTO for events that have no SDK-supplied one, such as try-show and hide, and adds
     * the network type name from the MARSDK context.
     */
    protected AdEventDTO genAdEvent() {
        AdEventDTO adEventDTO = new AdEventDTO();
        // 扩展信息写到adEventDTO中
        adEventDTO.adType = adType;
        adEventDTO.adInstType = adInstType;
        adEventDTO.eventParams = eventParams;
        adEventDTO.network = GUtils.getNetWorkTypeName(MARSDK.getInstance().getContext());
        return adEventDTO;
    }

    /**
     * If the ad was hidden meanwhile, only doHide runs. Nothing is reported unless the ad is
     * LOADED and no success was reported yet, so each show reports at most one success.
     */
    protected AdEventDTO onShow(boolean success, AdEventDTO adEventDTO) {
        // 已经被隐藏，返回
        if (!this.isShowing) {
            this.doHide();
            return adEventDTO;
        }
        // 没被加载 || 已经成功显示，不再显示
        if (this.loadStatus != AdLoadStatusEnum.LOADED || this.successShow) {
            return adEventDTO;
        }

        logD("onShow: " + success + ":" + adEventDTO.message);
        // 标识已向上层发送广告已显示
        this.successShow = success;
        // 通知外部广告展示结果
        this.adEvent.onShow(this, success, adEventDTO);

        if (success) {
            // successShowTime is what onHide measures the display duration from.
            lastShowTime = successShowTime = System.currentTimeMillis();
        } else {
            // The retry runs later on the UI thread and checks isShowing again, so an ad hidden in
            // between is not retried. The retry reuses the current listener.
            this.loadStatus = AdLoadStatusEnum.UNLOAD;
            // 展示失败时在UI线程上重新加载并展示
            MARSDK.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowing) {
                        hide();
                        load();
                        show(adShowStatusListener);
                    }
                }
            });
        }

        adEventDTO.success = success;
        // 执行事件广告显示事件（1001）
        this.doDispatchEvent(MARSDKAdCode.CODE_AD_SHOW, adEventDTO);
        // 通知广告展示状态监听者
        if (this.adShowStatusListener != null) {
            this.adShowStatusListener.onShow(adEventDTO);
        }
        return adEventDTO;
    }

    /**
     * Acts only while showing. Unless a load is in progress, the state becomes UNLOAD so the next
     * tick loads a fresh ad. The listener is notified but kept; only onResult clears it.
     */
    protected void onHide() {
        // 正在显示时，才可以执行隐藏
        if (!this.isShowing) {
            return;
        }
        logD("onHide");
        // 计算播放广告是否超过广告重复播放时长
        if (this.loadStatus != AdLoadStatusEnum.LOADING && lastShowIntervalTime > 0) {
            lastShowIntervalTime += Math.abs(System.currentTimeMillis() - successShowTime);
            if (lastShowIntervalTime > reshowIntervalTime) {
                lastShowIntervalTime = 0;
                this.loadStatus = AdLoadStatusEnum.UNLOAD;
            }
            successShowTime = 0;
        }
        // 将广告状态强制转换为“未加载”
        if(loadStatus != AdLoadStatusEnum.LOADING) {
            this.loadStatus = AdLoadStatusEnum.UNLOAD;
        }
        // 更新状态
        this.isShowing = false;
        this.successShow = false;
        this.ready2show = false;
        lastHideTime = System.currentTimeMillis();
        // 通知外部广告隐藏
        this.adEvent.onHide(this);
        // 执行事件广告隐藏事件（1002）
        this.doDispatchEvent(MARSDKAdCode.CODE_AD_HIDE, this.genAdEvent());
        // 通知广告展示状态监听者
        if (this.adShowStatusListener != null) {
            this.adShowStatusListener.onHide();
        }
    }

    /**
     * The listener hears of the click before the click event is dispatched.
     */
    protected void onClick(AdEventDTO adEventDTO) {
        // 通知广告展示状态监听者
        if (this.adShowStatusListener != null) {
            this.adShowStatusListener.onClick(adEventDTO);
        }
        // 执行事件广告点击事件（1003）
        this.doDispatchEvent(MARSDKAdCode.CODE_AD_CLICK, adEventDTO);
    }

    /**
     * Listener exceptions are caught and printed so the reward event is still dispatched. The
     * listener is then cleared, so later hide or show callbacks of this show no longer reach it.
     */
    protected void onResult(AdEventDTO adEventDTO) {
        adEventDTO.isReward = true;
        // 通知广告展示状态监听者
        if (this.adShowStatusListener != null) {
            try {
                this.adShowStatusListener.onResult(adEventDTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.adShowStatusListener = null;
        }
        // 执行事件广告奖励事件（1004）
        this.doDispatchEvent(MARSDKAdCode.CODE_AD_RESULT, adEventDTO);
    }

    /**
     * Changes no state itself; isShowing is cleared only in onHide. The delegate can veto the
     * hide.
     */
    public void hide() {
        // 正在显示时，才可以执行隐藏
        if (!this.isShowing) {
            return;
        }
        // 通知外部
        if (!this.adEvent.hide(this)) {
            return;
        }
        // 隐藏广告
        this.doHide();
    }

    /**
     * The flag is set before hide and stays true even if the delegate vetoes; show resets it.
     */
    public void hideByPlayer() {
        // 正在显示时，才可以执行隐藏
        if (!this.isShowing) {
            return;
        }
        this.lastHideByPlayer = true;
        this.hide();
    }

    protected void doTick() {

    }

    /**
     * While UNLOAD it keeps calling load until the consecutive failures reach twice the id count.
     * With 3 ids, loading pauses after 6 straight failures until a success, getFlag or show zeroes
     * loadFailTimes.
     */
    public void tick() {
        if (this.loadStatus != AdLoadStatusEnum.UNLOAD) {
            this.doTick();
        } else if (this.loadFailTimes >= idList.length * 2) {
            this.doTick();
        } else {
            this.load();
        }
    }

    public long getLastHideTime() {
        return lastHideTime;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Only stored here; this class never reads it.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
