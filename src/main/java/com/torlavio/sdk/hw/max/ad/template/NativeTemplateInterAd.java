/*
 * Shows a loaded AppLovin MAX native ad as a full-window interstitial overlay that is attached to
 * the activity only while shown. doInit inflates the overlay without attaching it and wires its
 * close button to doHide. doLoad runs a MaxNativeAdLoader whose callbacks store the rendered view
 * and ad, reporting load, click and revenue through the MaxAdBase hooks. doShow adds the overlay
 * to the activity content and places the stored ad view in it, and doHide detaches it again.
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

public class NativeTemplateInterAd extends MaxAdBase {

    private MaxNativeAdView mNativeAdView;
    private MaxAd nativeAd;
    private ViewGroup nativeTemplateContent;
    private ViewGroup nativeTemplateView;


    public NativeTemplateInterAd() {
    }

    @Override
    protected void doInit() {
        super.doInit();
        Activity activity = MARSDK.getInstance().getActivity();
        // Inflated with a null root so it stays detached until doShow adds it to the activity.
        nativeTemplateView = (ViewGroup) LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("mar_max_native_template_inters", "layout", activity.getPackageName()), null);
        nativeTemplateContent = nativeTemplateView.findViewById(activity.getResources().getIdentifier("native_template_inter_content", "id", activity.getPackageName() ));

        //添加关闭按钮事件
        nativeTemplateView.findViewById(activity.getResources().getIdentifier("mar_native_template_inters_close", "id", activity.getPackageName() ))
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // The close button goes through the same doHide path, so closing by tap also
                      // reports onHide.
                      doHide();
                  }
              });
    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);

        // Kept only as a local; the registered listeners carry the results back into the fields.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(id, MARSDK.getInstance().getActivity());
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // A null view counts as a failed load and leaves any view stored by an earlier
                // load untouched.
                if(nativeAdView == null) {
                    onLoad(false, genErrorEvent("nativeAdView is null"));
                    return;
                }
                mNativeAdView = nativeAdView;
                nativeAd = ad;
                onLoad(true, genMaxEvent(ad));
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                onLoad(false, genErrorEvent("NativeTemplateInterAd :"+error.toString()));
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

        // Nothing has loaded successfully yet, so the show is reported as failed with the event
        // text unload.
        if(mNativeAdView == null) {
            onShow(false, genErrorEvent("unload"));
            return;
        }

        onShow(true, genMaxEvent(nativeAd));
        //添加ad_template
        Activity activity = MARSDK.getInstance().getActivity();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is attached anew on each show, so doHide has to run between two shows,
        // because adding a view that still has a parent throws IllegalStateException.
        activity.addContentView(nativeTemplateView,params);
       //移除之前的广告，添加新的广告
        nativeTemplateContent.removeAllViews();
        nativeTemplateContent.addView(mNativeAdView);
        nativeTemplateContent.requestLayout();
    }

    @Override
    public void doHide() {
        // Detaches only when attached, so hiding twice or before any show just reports onHide.
        if(nativeTemplateView.getParent()!=null) {
            ViewGroup p = (ViewGroup)nativeTemplateView.getParent();
            p.removeView(nativeTemplateView);
        }
        onHide();
    }
}
