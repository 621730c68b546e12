/*
 * Reads and writes long and float values under the given keys in one private SharedPreferences
 * file named by PREFS_NAME, opened again on each call.
 */
package com.torlavio.sdk.hw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences, so they survive restarts.
 */
public class StoreUtils {

    private static final String PREFS_NAME = "marsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putlong(Context context, String key, long value) {
        // apply writes to disk in the background, but a getLong made right after already sees the
        // new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static Float getFloat(Context context, String key, Float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
