/*
 * Tracks an ad's load state and maps keys or integer codes back to a description or a yes/no
 * answer. Each static helper scans values() in declaration order.
 */
package com.torlavio.sdk.hw.enums;

/**
 * 广告加载状态枚举
 */
public enum AdLoadStatusEnum {
    UNLOAD("unload", "未加载", 0),
    LOADING("loading", "加载中", 1),
    LOADED("loaded", "加载完成", 2);

    private String key;
    private String desc;
    private int code;

    AdLoadStatusEnum(String key, String desc, int code) {
        this.key = key;
        this.desc = desc;
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the description of the first constant whose key equals the argument, or null when
     * nothing matches. A null key also gives null, because equals(null) is false.
     */
    public static String getDescByKey(String key) {
        for (AdLoadStatusEnum adLoadStatusEnum : AdLoadStatusEnum.values()) {
            if (adLoadStatusEnum.getKey().equals(key)) {
                return adLoadStatusEnum.getDesc();
            }
        }
        return null;
    }

    /**
     * Compares the argument with each constant's code. For example, 2 gives the LOADED description
     * and -1 gives null.
     */
    public static String getDescByCode(int code) {
        for (AdLoadStatusEnum adLoadStatusEnum : AdLoadStatusEnum.values()) {
            if (adLoadStatusEnum.getCode() == code) {
                return adLoadStatusEnum.getDesc();
            }
        }
        return null;
    }

    /**
     * Returns a boxed Boolean that is never null: true on the first key match, otherwise false.
     */
    public static Boolean isHasKey(String key) {
        for (AdLoadStatusEnum adLoadStatusEnum : AdLoadStatusEnum.values()) {
            if (adLoadStatusEnum.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean isHasCode(int code) {
        for (AdLoadStatusEnum adLoadStatusEnum : AdLoadStatusEnum.values()) {
            if (adLoadStatusEnum.getCode() == code) {
                return true;
            }
        }
        return false;
    }


}
