/*
 * Shows a loaded AppLovin MAX native ad inside a full-window overlay that stays attached to the
 * activity between shows. doInit builds the overlay and adds it hidden. doLoad runs a
 * MaxNativeAdLoader whose callbacks store the rendered view and ad and report load, click and
 * revenue through the MaxAdBase hooks. doShow swaps the stored view into the overlay and reveals
 * it, and doHide only hides it again.
 */
package com.torlavio.sdk.hw.max.ad.template;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.max.ad.MaxAdBase;

public class NativeTemplateBigAd extends MaxAdBase {
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView nativeAdView;
    private MaxAd nativeAd;

    private ViewGroup nativeTemplateContent;
    private ViewGroup nativeTemplateView;

    public NativeTemplateBigAd() {
        // Sets the inherited reshowIntervalTime to 5000 for this ad type; the interstitial
        // variant's constructor leaves the inherited value alone.
        reshowIntervalTime=5000L;
    }

    @Override
    protected void doInit() {
        super.doInit();
        Activity activity = MARSDK.getInstance().getActivity();
        // A repeated doInit first detaches the previous overlay, otherwise each call would stack
        // another copy on the activity's content view.
        if(nativeTemplateView != null && nativeTemplateView.getParent()!=null) {
            ViewGroup p = (ViewGroup)nativeTemplateView.getParent();
            p.removeView(nativeTemplateView);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Layout and id are resolved by name at runtime, so the host app must ship resources with
        // exactly these names.
        nativeTemplateView = (ViewGroup) LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("mar_max_native_template_big", "layout", activity.getPackageName()), null);
        nativeTemplateContent = nativeTemplateView.findViewById(activity.getResources().getIdentifier("native_template_big_content", "id", activity.getPackageName()));
        // addContentView layers the overlay above the existing content, and MATCH_PARENT makes it
        // fill the whole content area.
        activity.addContentView(nativeTemplateView,params);
        // Starts hidden; only doShow makes it visible.
        nativeTemplateView.setVisibility(View.GONE);
    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);

        // A new loader replaces the field on every load, so only the latest loader's callbacks
        // fill the stored view and ad.
        this.nativeAdLoader = new MaxNativeAdLoader(id, MARSDK.getInstance().getActivity());
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {

                // Qualified with the outer class because the callback parameter shadows the field
                // of the same name.
                NativeTemplateBigAd.this.nativeAdView = nativeAdView;
                nativeAd = ad;

                onLoad(true, genMaxEvent(ad));
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                onLoad(false, genErrorEvent("NativeTemplateBigAd :"+error.toString()));
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                onClick(genMaxEvent(ad));
            }
        });

        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        nativeAdLoader.loadAd();
    }

    @Override
    protected void doShow() {
        super.doShow();
        // The show is reported before the view is attached, using the ad stored by the last
        // successful load.
        onShow(true, genMaxEvent(nativeAd));
        //移除之前的广告，添加新的广告
        if(nativeTemplateContent!=null) {
            // Clearing first keeps one ad in the container and lets the same view be shown again:
            // if it is still a child here, removeAllViews detaches it before addView, which
            // rejects a view that already has a parent.
            nativeTemplateContent.removeAllViews();
            nativeTemplateContent.addView(nativeAdView);
        }

        if(nativeTemplateView!=null) {
            nativeTemplateView.setVisibility(View.VISIBLE);
            nativeTemplateContent.requestLayout();
        }
    }

    @Override
    public void doHide() {
        // Only hides the overlay; it stays attached, so the next doShow just swaps the ad view and
        // makes it visible.
        nativeTemplateView.setVisibility(View.GONE);
        onHide();
    }
}
