/*
 * Play Store helper plugin. Each activity creation asks the Play review API for a ReviewInfo and
 * keeps it, so a later "showReviewAlert" call through plugCall can launch the in-app review flow
 * on the SDK's current activity. "startAppStore" opens this app's Play Store page instead. The
 * review can appear only after that asynchronous request has succeeded.
 */
package com.torlavio.sdk.hw.google.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.plugin.IPlug;

public class GoogleServicesPlug implements IPlug {
    private ReviewManager manager;
    /**
     * Static, so a ReviewInfo fetched by one instance is seen by every instance; it stays null
     * until a request succeeds.
     */
    private static ReviewInfo reviewInfo;
    private final String LOG_TAG = "MARSDK-HW-GoogleService";

    @Override
    public void attachBaseContext(Context baseContext) {

    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Runs on every activity creation, each time replacing the manager and requesting a new
        // ReviewInfo.
        manager = ReviewManagerFactory.create(MARSDK.getInstance().getContext());
        Task<ReviewInfo> resultTask = manager.requestReviewFlow();
        resultTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                Log.d(LOG_TAG, "showReviewAlertReady");
            } else {
                Log.e(LOG_TAG, "showReviewAlertFail");
            }
        });
    }

    @Override
    public String getName() {
        return "services_google";
    }

    @Override
    public Object plugCall(String key, Object... params) {

        // Keys are matched exactly and checked separately; any other key does nothing, and the
        // result is always null.
        if(key.equals("showReviewAlert")){
            showReviewAlert();
        }
        if(key.equals("startAppStore")){
            startAppStore();
        }
        return null;
    }

    public void showReviewAlert(){
        Log.d(LOG_TAG, "showReviewAlert: try");
        // Without a ReviewInfo the call only writes the log line above.
        if (reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(MARSDK.getInstance().getActivity(), reviewInfo);
            // The listener logs on completion without checking the task result.
            flow.addOnCompleteListener(task -> {
                Log.d(LOG_TAG, "showReviewAlert success");
            });
        }
    }

    public void startAppStore(Object ...params){
        try {
            Log.d(LOG_TAG,"startAppStore");
            String packageName = MARSDK.getInstance().getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName));
            // Pinning the package makes the Play Store app handle the link; if no activity
            // resolves, startActivity throws and the catch below logs it.
            intent.setPackage("com.android.vending");
            MARSDK.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "startAppStore: false" +e);
        }
    }
}
