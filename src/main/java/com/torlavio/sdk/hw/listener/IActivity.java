/*
 * Adapter for IActivityListener that implements every lifecycle callback as an empty method. A
 * subclass overrides only the callbacks it needs, and the rest stay no-ops.
 */
package com.torlavio.sdk.hw.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class IActivity implements IActivityListener {
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
