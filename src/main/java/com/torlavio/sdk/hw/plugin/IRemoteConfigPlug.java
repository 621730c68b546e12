/*
 * Remote config plugin contract: read one key or all values, or request a fetch whose JSON result
 * arrives through IReqRemoteConfig.
 */
package com.torlavio.sdk.hw.plugin;

import org.json.JSONObject;

public interface IRemoteConfigPlug {

    String getRemoteConfig(String key);

    JSONObject getAllRemoteConfig();

    void reqRemoteConfig(IReqRemoteConfig callback);

    interface IReqRemoteConfig {
        void callback(JSONObject res);
    }

}
