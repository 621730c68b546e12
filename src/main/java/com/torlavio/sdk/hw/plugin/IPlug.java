/*
 * Contract a plugin implements to receive app and activity lifecycle hooks, answer named actions
 * through plugCall, and give a name identifying it.
 */
package com.torlavio.sdk.hw.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public interface IPlug {

    void attachBaseContext(Context context);

    void onAppCreate(Application app);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    Object plugCall(String action, Object... args);

    String getName();
}
