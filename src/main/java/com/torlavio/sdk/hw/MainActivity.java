package com.torlavio.sdk.hw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.cocos.helper.HelperListener;

/**
 * The game's main screen. Forwards its lifecycle to MARSDK and hands the bridge's statements to
 * the script side, which without a Cocos engine is this activity's log.
 */
public class MainActivity extends Activity {
    private static final String LOG_TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plugins first: the pay plugin must exist before HelperInterface sets its callback.
        MARSDK.getInstance().onActivityCreate(this, savedInstanceState);
        HelperInterface.init(new HelperListener() {
            @Override
            public void callToCocos(String runString) {
                Log.d(LOG_TAG, runString);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        MARSDK.getInstance().onActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MARSDK.getInstance().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MARSDK.getInstance().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MARSDK.getInstance().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MARSDK.getInstance().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MARSDK.getInstance().onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MARSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
