/*
 * Shows a full-screen launch screen, asks at runtime for any configured permission not yet
 * granted, and then opens the main activity registered with MARSDK. onCreate either sends a
 * permission request, leaving onRequestPermissionsResult to continue, or schedules the next step
 * itself; both paths wait one second and end in startNext. It relies on MARSDK.attachBaseContext
 * having read the meta-data first, since getMetaParams is used without a null check.
 */
package com.torlavio.sdk.hw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.torlavio.sdk.hw.marsdk.R;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends Activity {
    private static final String LOG_TAG = "MARSDK-HW";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 被带到前台时不重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing here keeps an existing task as it is, instead of running the launch flow
            // and startNext a second time.
            finish();
            return;
        }
        hideNav();
        setContentView(R.layout.mar_sdk_launch_activity);
        
        // 请求权限
        final List<String> permissions = MARSDK.getInstance().getMetaParams().getPermissions();
        Log.d(LOG_TAG, "permissions:" + permissions.size());
        
        // 创建权限数组
        String[] permissionArray = new String[permissions.size()];
        
        // 记录需要请求的权限
        List<String> needReq = new ArrayList<>();
        
        // Android M 以上才需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.size() > 0) {
            // 获取PackageManager，检查权限
            PackageManager packageManager = getPackageManager();
            
            for (String permission : permissions) {
                int state = packageManager.checkPermission(permission, getPackageName());
                // Only ungranted permissions go into needReq, and its size decides which path
                // reaches startNext.
                if (state != PackageManager.PERMISSION_GRANTED) {
                    needReq.add(permission);
                }
            }
            
            // 只有当需要请求权限时才调用requestPermissions
            if (needReq.size() > 0) {
                // The whole configured list is requested, not only needReq, with request code 1,
                // which the result callback does not check.
                requestPermissions(permissions.toArray(permissionArray), 1);
            }
        }
        
        // Below Android M, or with no configured permissions, needReq stays empty, so the start is
        // scheduled right here.
        Log.d(LOG_TAG, "needReq:" + needReq.size());
        
        // 如果不需要请求权限，直接进入主界面
        if (needReq.size() == 0) {
            Log.d(LOG_TAG, "not need request permissions");
            // 延迟1秒跳转
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNext();
                }
            }, 1000);
        }
    }

    private void startNext() {
        Intent intent = new Intent(this, MARSDK.getInstance().getMainActivity());
        startActivity(intent);
        // Zero for both animations switches off the transition, and finish drops this screen from
        // the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Proceeds whatever the user chose, since grantResults is never read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //延迟1秒，启动主界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        }, 1000);
    }

    public void hideNav() {
        View decView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decView.setSystemUiVisibility(uiOptions);
        Log.d(LOG_TAG, "隐藏导航栏");
    }
}
