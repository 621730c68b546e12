/*
 * Holds the integer event codes that MARSDKAd.dispatchEvent passes to MARSDKAdControl and to the
 * registered listeners.
 */
package com.torlavio.sdk.hw.ad;

/**
 * Only CODE_AD_HIDE changes state, in MARSDKAdControl.onResult; the other codes are only forwarded
 * to listeners.
 */
public class MARSDKAdCode {

    /**
     * 广告显示事件
     */
    public static final int CODE_AD_SHOW = 1001;

    /**
     * 广告隐藏事件
     */
    public static final int CODE_AD_HIDE = 1002;

    /**
     * 广告点击事件
     */
    public static final int CODE_AD_CLICK = 1003;

    /**
     * 广告结果事件
     */
    public static final int CODE_AD_RESULT = 1004;

    /**
     * 广告加载失败
     */
    public static final int CODE_AD_LOAD_FAILED = 1005;

    /**
     * 尝试展示广告
     */
    public static final int CODE_AD_TRY_SHOW = 1006;

    /**
     * 广告加载成功回调
     */
    public static final int CODE_AD_LOAD_SUCCESS = 1007;

    /**
     * 广告收益回调
     */
    public static final int CODE_AD_REVENUE = 1008;


    public static final int BANNER_STATE_BIG_ENABLE = 1;

}
