/*
 * Reporting contract: set user properties and send a named custom event, each given as JSON.
 */
package com.torlavio.sdk.hw.plugin;

import org.json.JSONObject;

public interface IReportPlug {

    void setUserProperty(JSONObject userJson);

    void customEvent(String key, JSONObject event);
}
