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

public class NativeIntersAd extends MaxAdBase {


    private LinearLayout root;


    private MaxAd nativeAd;

    private MaxNativeAdView mNativeAdView;

    private View adView;

    private boolean take;
    private FrameLayout mediaCover;
    private View closeBtnSmall;

    public NativeIntersAd() {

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
        adView = LayoutInflater.from(MARSDK.getInstance().getActivity()).inflate(R.layout.mar_max_native_inter, null);
        mediaCover = adView.findViewById(R.id.mar_media_content_gone);
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(adView)
                .setTitleTextViewId(R.id.mar_inters_title)
                .setBodyTextViewId(R.id.mar_inters_desc)
                .setIconImageViewId(R.id.mar_inters_icon_img)
                .setMediaContentViewGroupId(R.id.mar_media_content)
                .setCallToActionButtonId(R.id.mar_inters_click_btn)
                .build();

        View bannerLayout = adView.findViewById(R.id.mar_inters_streamer_img);
        AnimationDrawable anim = (AnimationDrawable) bannerLayout.getBackground();
        anim.start();

        return new MaxNativeAdView(binder, MARSDK.getInstance().getActivity());
    }

    @Override
    protected void doShow() {
        super.doShow();
        onShow(true, genMaxEvent(nativeAd));

        dynamic_inters_show++;

        LinearLayout.LayoutParams rp;
        Configuration configuration = MARSDK.getInstance().getActivity().getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        }
        setNativeClose();

        Activity activity = MARSDK.getInstance().getActivity();
        activity.addContentView(root, rp);

        root.removeAllViews();
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setClickable(true);
        root.addView(mNativeAdView, rp);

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

    private void setNativeClose() {
        take = getInterDynamicControl();
        View closeBtn = adView.findViewById(R.id.mar_inters_close);
        closeBtnSmall = adView.findViewById(R.id.mar_inters_close_small);
        if (nativeAd.getNetworkName().equals("Facebook Native") || nativeAd.getNetworkName().equals("Facebook")) {
            closeBtn.setOnClickListener((c) -> {
                hideByPlayer();
            });
            closeBtnSmall.setVisibility(View.GONE);
        } else {
            // With dynamic control on, the small close button only works after the ad was clicked
            if (getInterDynamicControl()) {
                closeBtn.setVisibility(View.GONE);
            } else {
                closeBtnSmall.setOnClickListener((c) -> {
                    hideByPlayer();
                });
                closeBtn.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void doHide() {
        super.doHide();

        onHide();
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    boolean blockTouches = true;

    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd nativeAd) {
            mNativeAdView = nativeAdView;
            NativeIntersAd.this.nativeAd = nativeAd;
            onLoad(true, genMaxEvent(nativeAd));
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            onLoad(false, genErrorEvent("NativeIntersAd :" + error.toString()));
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            onClick(genMaxEvent(ad));
            if (take) {
                closeBtnSmall.setOnClickListener((c) -> {
                    hideByPlayer();
                });
            }

        }


    }


}
