/*
 * Shows a MAX banner inside a vertical LinearLayout that is attached to the activity's content
 * view at the top or bottom. doInit builds that container once. Each doLoad replaces the MaxAdView
 * and starts a load, doShow attaches the container and starts auto-refresh, and doHide detaches
 * it. Each listener checks its own view against the adView field, so callbacks from a replaced
 * view are dropped.
 */
package com.torlavio.sdk.hw.max.ad.system;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdLoadStatusEnum;
import com.torlavio.sdk.hw.max.ad.MaxAdBase;

public class BannerAd extends MaxAdBase {
    private MaxAdView adView;
    private LinearLayout root;

    /**
     * Banners set the inherited reshowIntervalTime to 5000.
     */
    public BannerAd() {
        this.reshowIntervalTime = 5000L;
    }

    @Override
    protected void doInit() {
        super.doInit();
        Context context = MARSDK.getInstance().getContext();
        // The container is built once here and reused by every load and show; doLoad only empties
        // it.
        this.root = new LinearLayout(context);
        this.root.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Auto-refresh raises onAdDisplayed again for each new creative, so a display reaches onShow
     * only while the ad is LOADED and successShow is still false.
     */
    private void onMaxAdShow(boolean isSuccess, AdEventDTO message) {
        if (this.loadStatus != AdLoadStatusEnum.LOADED) return;
        if (this.successShow) return;
        onShow(isSuccess, message);
    }

    @Override
    protected void doLoad(String adId) {
        super.doLoad(adId);
        // The old view is removed from the container and destroyed before its replacement is
        // created, so the old banner no longer sits in the container.
        root.removeAllViews();

        if (adView != null) {
            adView.destroy();
        }

        // The listener captures this local rather than the field, which lets each callback compare
        // its own view with the current one.
        MaxAdView adView = new MaxAdView(adId, MARSDK.getInstance().getActivity());
        this.adView = adView;

        // The height of 150 is in raw pixels, not dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 150);
        adView.setLayoutParams(params);

        MaxAdViewAdListener listener = new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Ignore callbacks from a banner view that has since been replaced
                if (BannerAd.this.adView != adView) return;
                onADLoad(true, genMaxEvent(ad));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (BannerAd.this.adView != adView) return;
                onMaxAdShow(true, genMaxEvent(ad));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (BannerAd.this.adView != adView) return;
                onClick(genMaxEvent(ad));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (BannerAd.this.adView != adView) return;
                onADLoad(false, genErrorEvent(error.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (BannerAd.this.adView != adView) return;
                onMaxAdShow(false, genMaxErrorEvent(ad, "BannerAd :" + error.toString()));
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }
        };
        adView.setListener(listener);
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        adView.loadAd();
    }

    /**
     * Auto-refresh stops as soon as a load result arrives, so the banner does not cycle before it
     * is shown; doShow starts it again.
     */
    private void onADLoad(boolean isSuccess, AdEventDTO message) {
        MaxAdView adView = this.adView;
        if (adView != null) {
            adView.stopAutoRefresh();
        }
        onLoad(isSuccess, message);
    }

    @Override
    protected void doShow() {
        super.doShow();

        LinearLayout.LayoutParams params = null;

        // In landscape the container is half the screen width, so a 2400 px wide screen gives 1200
        // px; in portrait it spans the full width.
        if (MARSDK.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final int width = MARSDK.getInstance().getActivity().getResources().getDisplayMetrics().widthPixels / 2;
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        MARSDK.getInstance().getActivity().addContentView(root, params);

        // The cast relies on the content parent having converted root's params to
        // FrameLayout.LayoutParams when root was added; showPos 0 pins the banner to the top and
        // any other value to the bottom.
        if (showPos == 0) {
            ((FrameLayout.LayoutParams) root.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            ((FrameLayout.LayoutParams) root.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        root.addView(adView);
        root.requestLayout();
        adView.startAutoRefresh();
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Detaching the container lets a later doShow add it again; if it was never shown, the
        // parent is null and only onHide runs.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        onHide();
    }
}
