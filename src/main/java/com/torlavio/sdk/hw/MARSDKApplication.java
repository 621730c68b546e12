package com.torlavio.sdk.hw;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application: hands the SDK its context and main activity, then the create call.
 */
public class MARSDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MARSDK.getInstance().attachBaseContext(base, MainActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MARSDK.getInstance().onAppCreate(this);
    }
}
