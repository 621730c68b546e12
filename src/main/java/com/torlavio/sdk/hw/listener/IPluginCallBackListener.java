/*
 * Receives string key/value messages; each listener acts only on the keys it checks for.
 */
package com.torlavio.sdk.hw.listener;

public interface IPluginCallBackListener {
    void call(String key, String value);
}
