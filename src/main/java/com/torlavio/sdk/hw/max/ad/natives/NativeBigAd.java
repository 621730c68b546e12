package com.torlavio.sdk.hw.max.ad.natives;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class NativeBigAd extends MaxAdBase {
    private LinearLayout root;
    private MaxAd nativeAd;
    private MaxNativeAdView mNativeAdView;
    private FrameLayout mediaCover;
    private boolean blockTouches = true;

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
        View view = LayoutInflater.from(MARSDK.getInstance().getActivity()).inflate(R.layout.mar_max_native_big, null);
        mediaCover = view.findViewById(R.id.mar_media_content_gone);
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(view)
                .setMediaContentViewGroupId(R.id.mar_media_content)
                .setCallToActionButtonId(R.id.mar_ad_click_btn)
                .build();

        View closeBtn = view.findViewById(R.id.mar_ad_close);
        closeBtn.setOnClickListener((c) -> {
            hideByPlayer();
        });

        View bannerLayout = view.findViewById(R.id.mar_big_streamer);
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
        root.setClickable(false);
        root.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        root.addView(mNativeAdView, ViewGroup.LayoutParams.WRAP_CONTENT, 600);


        int delaySeconds = getNativeIntersDelaysControl(nativeAd.getNetworkName());
        if (delaySeconds > 0) {

            // Cover the media content and swallow touches until the delay has passed
            mediaCover.setVisibility(View.VISIBLE);
            mediaCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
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
                    mediaCover.setVisibility(View.GONE);
                }
            }, delaySeconds * 1000);
        }

    }

    @Override
    protected void doHide() {
        super.doHide();

        onHide();

        ((ViewGroup) root.getParent()).removeView(root);
    }


    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd nativeAd) {
            mNativeAdView = nativeAdView;
            NativeBigAd.this.nativeAd = nativeAd;
            onLoad(true, genMaxEvent(nativeAd));
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            onLoad(false, genErrorEvent("NativeBigAd :" + error.toString()));
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            onClick(genMaxEvent(ad));

        }
    }


}
