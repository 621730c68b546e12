/*
 * Loads a fresh MaxInterstitialAd for each load cycle and forwards its load, display, hide, click
 * and revenue callbacks to the base hooks; the code matches IntersAd apart from the class name in
 * load-failure messages.
 */
package com.torlavio.sdk.hw.max.ad.system;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.max.ad.MaxAdBase;

public class IntersVideoAd extends MaxAdBase {
    private MaxInterstitialAd interstitialAd;

    @Override
    protected void doLoad(String adId) {
        super.doLoad(adId);
        // The last cycle's interstitial is released before the next one loads.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(adId, MARSDK.getInstance().getActivity());
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                onLoad(true, genMaxEvent(ad));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                onShow(true, genMaxEvent(ad));
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // A dismissal by the user ends the show cycle through onHide.
                onHide();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                onClick(genMaxEvent(ad));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // The prefix marks this placement in the error text; display failures pass only
                // the message.
                onLoad(false, genErrorEvent("IntersVideoAd :" + error.toString()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                onShow(false, genMaxErrorEvent(ad, error.getMessage()));
            }
        });
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void doShow() {
        super.doShow();
        // Requires a prior doLoad, since interstitialAd is null until then.
        interstitialAd.showAd();
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Reports the hide without dismissing the interstitial; a dismissal by the user is
        // reported separately through onAdHidden.
        onHide();
    }
}
