/*
 * Lists the broad ad formats with their integer codes. UNKNOWN is 0, and SPLASH through VIDEO are
 * 1–4.
 */
package com.torlavio.sdk.hw.enums;

/**
 * 广告类型枚举
 */
public enum AdTypeEnum {
    UNKNOWN("unknown", "未知类型", 0),

    SPLASH("splash", "开屏广告", 1),
    BANNER("banner", "banner广告", 2),
    INTERS("inters", "插屏广告", 3),
    VIDEO("video", "视频广告", 4);


    private String desc;
    private String value;
    private int code;

    /**
     * The first argument is stored as desc, so getDesc returns the lowercase key such as "splash".
     * getValue returns the Chinese label.
     */
    AdTypeEnum(String desc, String value, int code) {
        this.desc = desc;
        this.value = value;
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }


}
