/*
 * Wraps the application's manifest meta-data bundle. Typed getters read keys under the
 * marsdk.plug.meta. prefix, while plug-in class names and permissions are read as unprefixed,
 * numbered keys. MARSDK builds one instance in attachBaseContext and uses getplugMap to create its
 * plug-ins.
 */
package com.torlavio.sdk.hw;

import android.os.Bundle;
import android.util.Log;

import com.torlavio.sdk.hw.plugin.IPlug;
import com.torlavio.sdk.hw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MARSDKParams {

    public MARSDKParams(Bundle bundle) {
        this.bundle = bundle;
    }

    private Bundle bundle;

    /**
     * 获取字符串
     */
    public String getString(String key){
        key = "marsdk.plug.meta."+key;
        return bundle.getString(key);
    }

    /**
     * 获取int
     */
    public int getInt(String key){
        key = "marsdk.plug.meta."+key;
        // Missing keys give the Bundle defaults: 0 here, 0L and false in the next getters, and
        // null from the string getters.
        return bundle.getInt(key);
    }

    /**
     * 获取Long
     */
    public long getLong(String key){
        key = "marsdk.plug.meta."+key;
        return bundle.getLong(key);
    }

    /**
     * 获取boolean
     */
    public boolean getBoolean(String key){
        key = "marsdk.plug.meta."+key;
        return bundle.getBoolean(key);
    }

    /**
     * 获取字符串(不带前缀)
     */
    public String getRealString(String key){
        return bundle.getString(key);
    }

    public boolean contains(String key){
        key = "marsdk.plug.meta."+key;
        return bundle.containsKey(key);
    }

    public Map<String, IPlug> getplugMap(){
        Map<String, IPlug> ret = new HashMap<>();
        // Keys are scanned as marsdk.plug.class0, class1 and so on, stopping at the first missing
        // or empty one, with at most 1000 tried. With class0 and class1 set and class2 absent, two
        // classes are tried. A class that fails to load is logged and skipped, and scanning
        // continues.
        for (int i=0;i<1000;i++) {
            String className = getRealString("marsdk.plug.class" + i);
            if (className == null || className.length() == 0) {
                break;
            }
            Log.d(MARSDK.LOG_TAG,"load plug class:" + className);
            try {
                Class cls = Class.forName(className);
                IPlug plug = (IPlug) cls.getDeclaredConstructor().newInstance();
                // Plug-ins with an empty name are dropped, and a later class reporting the same
                // name replaces the earlier one.
                if (!Utils.isEmpty(plug.getName())) {
                    ret.put(plug.getName(), plug);
                    Log.d(MARSDK.LOG_TAG,"load plug class success:" + className);
                }
            } catch (Exception e) {
                Log.e(MARSDK.LOG_TAG,"load plug class failed:" +  e.getMessage());
            }
        }
        return ret;
    }

    public List<String> getPermissions(){
        List<String> ret = new ArrayList<>();
        for (int i=0; i<1000; i++) {
            String value = getRealString("marsdk.permission" + i);
            // Stops only on a missing key, so an empty value is still added to the list.
            if (value == null) {
                break;
            }
            ret.add(value);
        }
        return ret;
    }
}
