/*
 * Receives an ad event as an integer code with an untyped payload.
 */
package com.torlavio.sdk.hw.listener;

public interface ISdkAdEventListener {
    void onResult(int event, Object data);
}
