/*
 * Receives the JavaScript snippets that the helper builds for the Cocos side.
 */
package com.torlavio.sdk.cocos.helper;

public interface HelperListener {
    void callToCocos(String runString);
}
