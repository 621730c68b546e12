package com.torlavio.sdk.hw.max.ad.natives;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.ad.max.R;
import com.torlavio.sdk.hw.max.ad.MaxAdBase;

import java.util.List;

public class NativeBannerAd extends MaxAdBase {
    private LinearLayout root;

    private MaxAd nativeAd;

    private MaxNativeAdView mNativeAdView;


    public NativeBannerAd() {
        this.reshowIntervalTime = 5000L;
    }


    @Override
    protected void doInit() {
        super.doInit();

        Activity activity = MARSDK.getInstance().getActivity();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);


    }

    @Override
    protected void doLoad(String unitId) {
        super.doLoad(unitId);
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(unitId, MARSDK.getInstance().getActivity());
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        nativeAdLoader.setNativeAdListener(new NativeAdListener());

        MaxNativeAdView nativeAdView = createNativeAdView();
        nativeAdLoader.loadAd(nativeAdView);
    }


    private MaxNativeAdView createNativeAdView() {
        View view = LayoutInflater.from(MARSDK.getInstance().getActivity()).inflate(R.layout.mar_max_native_banner_bottom, null);
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(view)
                .setTitleTextViewId(R.id.mar_native_banner_title)
                .setBodyTextViewId(R.id.mar_native_banner_desc)
                .setIconImageViewId(R.id.mar_native_banner_img)
                .setCallToActionButtonId(R.id.mar_native_banner_btn)
                .build();
        View closeBtn = view.findViewById(R.id.mar_banner_close);
        closeBtn.setOnClickListener((c) -> {
            hideByPlayer();
        });

        View bannerLayout = view.findViewById(R.id.mar_banner_streamer);
        AnimationDrawable anim = (AnimationDrawable) bannerLayout.getBackground();
        anim.start();

        return new MaxNativeAdView(binder, MARSDK.getInstance().getActivity());
    }


    @Override
    protected void doShow() {
        super.doShow();

        onShow(true, genMaxEvent(nativeAd));

        Activity activity = MARSDK.getInstance().getActivity();
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(root, rp);

        root.removeAllViews();
        if (showPos == 0) {
            root.setGravity(Gravity.TOP);
        } else {
            root.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        Configuration configuration = MARSDK.getInstance().getActivity().getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.addView(mNativeAdView, 1020, 200);
        } else {
            root.addView(mNativeAdView, ViewGroup.LayoutParams.WRAP_CONTENT, 200);
        }

        root.setClickable(false);
        int delaySeconds = getNativeIntersDelaysControl(nativeAd.getNetworkName());
        if (delaySeconds > 0) {
            // Swallow touches on the ad's clickable views until the delay has passed
            blockTouches = true;
            List<View> views = mNativeAdView.getClickableViews();
            for (View view : views) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return blockTouches;
                    }
                });
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    blockTouches = false;
                }
            }, delaySeconds * 1000);
        }

    }

    @Override
    protected void doHide() {
        onHide();

        ((ViewGroup) root.getParent()).removeView(root);
    }


    private boolean blockTouches = true;

    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd nativeAd) {
            mNativeAdView = nativeAdView;
            NativeBannerAd.this.nativeAd = nativeAd;
            onLoad(true, genMaxEvent(nativeAd));
        }


        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            onLoad(false, genErrorEvent("NativeBannerAd :" + error.toString()));
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            onClick(genMaxEvent(ad));

        }
    }


}
