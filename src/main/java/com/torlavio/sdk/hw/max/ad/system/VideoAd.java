/*
 * Runs a MAX rewarded video and turns its reward callback into an AdEventDTO with the reward
 * fields set. The reward event goes first to the one-shot adShowStatusListener, which is then
 * cleared, and after that to onResult. The other callbacks map onto the base load, show, click and
 * revenue hooks, and a closed ad goes through hide().
 */
package com.torlavio.sdk.hw.max.ad.system;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.max.ad.MaxAdBase;

public class VideoAd extends MaxAdBase {
    private MaxRewardedAd videoAd;

    @Override
    protected void doLoad(String adId) {
        super.doLoad(adId);
        // The rewarded ad comes from getInstance keyed by adId, and the listener and revenue
        // listener are set again on each load.
        videoAd = MaxRewardedAd.getInstance(adId, MARSDK.getInstance().getActivity());
        videoAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.d("MARSDK-HW-MaxAdBase", "video onUserRewarded");
                AdEventDTO eventDTO = genMaxEvent(ad);
                eventDTO.isReward = true;
                eventDTO.rewardAmount = reward.getAmount();
                eventDTO.rewardLabel = reward.getLabel();
                // The listener is cleared after one call, so a second reward callback cannot reach
                // it; any exception it throws is printed and does not stop onResult.
                if (adShowStatusListener != null) {
                    try {
                        adShowStatusListener.onResult(eventDTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adShowStatusListener = null;
                }
                onResult(eventDTO);
            }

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
                // Unlike the interstitial classes, a closed ad goes through the base hide() rather
                // than calling onHide directly.
                hide();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                onClick(genMaxEvent(ad));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                onLoad(false, genErrorEvent("VideoAd :" + error.toString()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                onShow(false, genMaxErrorEvent(ad, error.getMessage()));
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        videoAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        videoAd.loadAd();
    }

    @Override
    protected void doShow() {
        super.doShow();
        // Requires a prior doLoad, since videoAd is null until then.
        videoAd.showAd();
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
    }
}
