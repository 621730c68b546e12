/*
 * Acts as a process-wide hub: the host app and activity forward their lifecycle calls to it, and
 * it fans them out to plug-ins and listeners. attachBaseContext must run first, because it stores
 * the context and main activity class, reads manifest meta-data into MARSDKParams and creates the
 * plug-ins that meta-data names, which later receive onAppCreate and onActivityCreate. Activity
 * lifecycle calls go to registered IActivityListener objects. Report, remote-config, network and
 * plug-in callback listeners are registered separately. The Activity stored in onActivityCreate is
 * shared by runOnUiThread and by the network receiver registration.
 */
package com.torlavio.sdk.hw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.torlavio.sdk.hw.listener.IActivity;
import com.torlavio.sdk.hw.listener.IActivityListener;
import com.torlavio.sdk.hw.listener.INetworkListener;
import com.torlavio.sdk.hw.listener.IPluginCallBackListener;
import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.plugin.IRemoteConfigPlug;
import com.torlavio.sdk.hw.plugin.IReportPlug;
import com.torlavio.sdk.hw.utils.NetworkReceiver;
import com.torlavio.sdk.hw.utils.StoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MARSDK {
    public static final String LOG_TAG = "MARSDK-HW";
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still yield
     * a single instance.
     */
    private static MARSDK instance;
    private MARSDKParams params;
    private Context context;
    private Activity activity;
    private Class mainActivity;
    /**
     * Starts empty and is replaced by the map built from meta-data; if attachBaseContext returns
     * early it stays empty, so every plug-in loop and callPlug does nothing.
     */
    private Map<String, IPlug> plugMap = new HashMap<>();
    private List<IActivityListener> iActivityList = new ArrayList<>();
    private List<INetworkListener> iNetworkList = new ArrayList<>();
    private List<IPluginCallBackListener> pluginCallList = new ArrayList<>();
    private List<IReportPlug> reportList = new ArrayList<>();//事件上报
    private IRemoteConfigPlug remoteConfigPlug;//远程配置

    public static synchronized MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void attachBaseContext(Context context, Class mainActivity) {
        // A null context or main activity class leaves the SDK unconfigured: params stays null and
        // no plug-ins are loaded.
        if (context == null) {
            return;
        }
        if (mainActivity == null) {
            return;
        }
        // Runs before any plug-in class is looked up by name, so classes placed in secondary dex
        // files can be found on older platforms.
        MultiDex.install(context);
        this.context = context;
        this.mainActivity = mainActivity;
        // Stored on the first launch only; later starts keep it.
        if (StoreUtils.getLong(context, "fristtime", 0) == 0) {
            StoreUtils.putlong(context,"fristtime",System.currentTimeMillis());
        }
        /**
         * 获取清单文件中的配置
         */
        Bundle metaData = null;
        try {
            // If this lookup yields no bundle, the ApplicationInfo already attached to the context
            // is tried next; if the lookup throws, metaData stays null and the method stops below
            // without building params.
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                metaData = context.getApplicationInfo().metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (metaData == null) {
            Log.e(LOG_TAG, "metadata is null");
            return;
        }

        params = new MARSDKParams(metaData);
        plugMap = params.getplugMap();
        for (Map.Entry<String, IPlug> map : plugMap.entrySet()) {
            map.getValue().attachBaseContext(context);
        }
        Log.d(LOG_TAG, LOG_TAG+" attachBaseContext");
    }

    public void onAppCreate(Application application) {
        for (Map.Entry<String, IPlug> map : plugMap.entrySet()) {
            map.getValue().onAppCreate(application);
        }
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Log.d(LOG_TAG, "onActivityCreate");
        for (Map.Entry<String, IPlug> map : plugMap.entrySet()) {
            // Plug-ins receive the activity just stored, through getActivity, before the listeners
            // added through addActivityListener are told.
            map.getValue().onActivityCreate(getActivity(), savedInstanceState);
        }
        for (IActivityListener info : iActivityList) {
            info.onActivityCreate(activity, savedInstanceState);
        }
    }

    /**
     * Returns null both for an unknown plug-in name and when the plug-in's own plugCall returns
     * null, so callers cannot tell the two apart.
     */
    public Object callPlug(String plugName, String method, Object... obj) {
        IPlug plug = plugMap.get(plugName);
        if (plug == null) {
            return null;
        }
        return plug.plugCall(method, obj);
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取当前Activity
     */
    public Activity getActivity() {
        return activity;
    }

    public Class getMainActivity() {
        return mainActivity;
    }

    /**
     * 获取meta-data中的参数
     */
    public MARSDKParams getMetaParams() {
        return params;
    }

    public void runOnUiThread(Runnable runnable) {
        // Requires onActivityCreate to have stored an activity; before that, getActivity returns
        // null and this call throws a NullPointerException.
        this.getActivity().runOnUiThread(runnable);
    }

    public boolean hasPlug(String plugName) {
        IPlug plug = plugMap.get(plugName);
        return plug != null;
    }

    /**
     * 获取渠道id
     * 如果没有则返回0
     */
    public long getChannelId() {
        // Checks the prefixed key first so a missing entry gives 0; the value is read as an int
        // and widened to long. Needs params, so attachBaseContext must have found meta-data.
        if (params.contains("SDK_CHANNEL_ID"))
            return params.getInt("SDK_CHANNEL_ID");
        else
            return 0;
    }

    /**
     * 新插件的Activity生命周期监听
     */
    public void addActivityListener(IActivity iActivity) {
        // Duplicates are skipped by equals; listeners are called in registration order, and no
        // method here removes them.
        if (iActivityList != null && !iActivityList.contains(iActivity)) {
            iActivityList.add(iActivity);
        }
    }

    /**
     * 网络状态监听
     */
    public void addNetworkListener(INetworkListener iNetwork) {
        if (iNetworkList != null && !iNetworkList.contains(iNetwork)) {
            iNetworkList.add(iNetwork);
        }
    }

    public void setNetworkListener(boolean b, String netType) {
        if (iNetworkList != null) {
            for (INetworkListener info : iNetworkList) {
                info.isConnected(b, netType);
            }
        }
    }

    /**
     * 插件回调监听
     */
    public void addPluginCallBackListener(IPluginCallBackListener iPluginCallBack) {
        if (pluginCallList != null && !pluginCallList.contains(iPluginCallBack)) {
            pluginCallList.add(iPluginCallBack);
        }
    }

    public void setPluginCallBack(String callBackName, String callBackMsg) {
        if (pluginCallList != null) {
            for (IPluginCallBackListener info : pluginCallList) {
                info.call(callBackName, callBackMsg);
            }
        }
    }

    /**
     * 事件、用户数据上报
     */
    public void addReportPlug(IReportPlug plugin) {
        // Unlike the other registration methods, this one does not skip duplicates, so a plug-in
        // added twice receives each event twice.
        reportList.add(plugin);
    }

    public void customEvent(final String event, final JSONObject value) {
        for (IReportPlug info : reportList) {
            try {
                // Event names are lower-cased with Locale.ROOT so the result does not depend on
                // the device language. Each reporter runs in its own try, so one failing reporter,
                // or a null event, is printed and the loop moves on to the next.
                info.customEvent(event.toLowerCase(Locale.ROOT), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserProperty(final JSONObject value) {
        for (IReportPlug info : reportList) {
            try {
                info.setUserProperty(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 远程配置设置
     */
    public void setRemoteConfigPlug(IRemoteConfigPlug remoteConfigPlug) {
        this.remoteConfigPlug = remoteConfigPlug;
    }

    public void reqRemoteConfig(IRemoteConfigPlug.IReqRemoteConfig reqRemoteConfig) {
        if (this.remoteConfigPlug == null) {
            // Without a remote-config plug-in the callback still fires, synchronously with an
            // empty JSONObject, while getRemoteConfig and getAllRemoteConfig return null instead.
            reqRemoteConfig.callback(new JSONObject());
            return;
        }
        this.remoteConfigPlug.reqRemoteConfig(reqRemoteConfig);
    }

    public String getRemoteConfig(String key) {
        if (this.remoteConfigPlug == null) {
            return null;
        }
        return this.remoteConfigPlug.getRemoteConfig(key);
    }

    public JSONObject getAllRemoteConfig() {
        if (this.remoteConfigPlug == null) {
            return null;
        }
        return this.remoteConfigPlug.getAllRemoteConfig();
    }

    public void showReviewAlert(){
        // Both this and startAppStore post to the UI thread and go through callPlug, so nothing
        // happens if no plug-in named services_google was loaded.
        getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().callPlug("services_google", "showReviewAlert");
            }
        });
    }

    public void startAppStore(){
        getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().callPlug("services_google", "startAppStore");
            }
        });
    }

    public void onActivityStart() {
        for (IActivityListener info : iActivityList) {
            info.onActivityStart();
        }
    }

    public void onActivityRestart() {
        for (IActivityListener info : iActivityList) {
            info.onActivityRestart();
        }
    }

    public void onActivityPause() {
        for (IActivityListener info : iActivityList) {
            info.onActivityPause();
        }
    }

    public void onActivityResume() {
        for (IActivityListener info : iActivityList) {
            info.onActivityResume();
        }
        //注册网络监听广播
        if (networkReceiver == null) {
            // The receiver is registered once, on the first resume, against the stored activity;
            // the null check keeps later resumes from registering it again.
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, filter);
            Log.d(LOG_TAG, "registerReceiver networkReceiver");
        }
    }

    public void onActivityStop() {
        for (IActivityListener info : iActivityList) {
            info.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (IActivityListener info : iActivityList) {
            info.onActivityDestroy();
        }
        //注销网络监听广播
        if (networkReceiver != null) {
            try {
                // Unregistering uses the stored activity the receiver was registered on. If it
                // throws, networkReceiver stays set, and later resumes will not register a new
                // one.
                activity.unregisterReceiver(networkReceiver);
                networkReceiver = null;
                Log.d(LOG_TAG, "unregisterReceiver networkReceiver");
            } catch (Exception e) {
                Log.d(LOG_TAG, "unregisterReceiver networkReceiver Exception: " + e);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityListener info : iActivityList) {
            info.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Non-null only between registration in onActivityResume and a successful unregister in
     * onActivityDestroy.
     */
    private NetworkReceiver networkReceiver;

}
