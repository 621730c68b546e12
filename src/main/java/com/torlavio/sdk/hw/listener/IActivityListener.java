/*
 * Lifecycle callbacks that mirror an Activity's; only onActivityCreate receives the activity
 * itself, and onActivityResult carries the request code, result code and returned intent.
 */
package com.torlavio.sdk.hw.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IActivityListener {

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume();

    void onActivityStart();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    void onActivityRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
