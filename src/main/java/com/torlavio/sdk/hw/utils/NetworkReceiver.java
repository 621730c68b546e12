package com.torlavio.sdk.hw.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlavio.sdk.hw.MARSDK;

/**
 * Registered by MARSDK for CONNECTIVITY_ACTION; passes each change to the network listeners.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MARSDK.getInstance().setNetworkListener(GUtils.isConnected(context), GUtils.getNetWorkTypeName(context));
    }
}
