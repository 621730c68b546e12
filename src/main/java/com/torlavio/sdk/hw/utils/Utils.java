package com.torlavio.sdk.hw.utils;

public class Utils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
