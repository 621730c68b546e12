/*
 * Reads the active network from ConnectivityManager for a connected flag and a type name. It also
 * keeps the last day the app started in StoreUtils, so a caller can tell the first start of each
 * day.
 */
package com.torlavio.sdk.hw.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torlavio.sdk.hw.MARSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Network state and start-of-day helpers.
 */
public class GUtils {

    private static final String LAST_START_DAY = "marsdk_last_start_day";

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, which both
        // callers report as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * "wifi", "mobile", another kind in lower case, or "none" when not connected.
     */
    public static String getNetWorkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Locale.ROOT keeps the lower-casing independent of the device language.
                return info.getTypeName().toLowerCase(Locale.ROOT);
        }
    }

    public static boolean getIsNetworkAvailable() {
        // Checks the context that MARSDK holds rather than one passed in.
        return isConnected(MARSDK.getInstance().getContext());
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True on the first call of a calendar day, false for the rest of that day.
     */
    public static boolean isTodayFirstStartApp(Activity activity) {
        // The local day as the number yyyyMMdd, so two times on the same calendar day give equal
        // values and the stored default 0 never matches.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(System.currentTimeMillis())));
        if (StoreUtils.getLong(activity, LAST_START_DAY, 0) == today) {
            return false;
        }
        // Stored before returning true, so a second call on the same day returns false.
        StoreUtils.putlong(activity, LAST_START_DAY, today);
        return true;
    }
}
