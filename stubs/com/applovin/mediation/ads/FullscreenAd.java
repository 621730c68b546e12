// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): the full-screen ad flow
// shared by the interstitial and the rewarded ad.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    /**
     * How long the player watches a shown ad before closing it.
     */
    static final long WATCH_MILLIS = 5000L;

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * An empty unit id is refused by the service.
     */
    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format);
            listener.onAdLoaded(loadedAd);
        });
    }

    /**
     * A loaded ad is displayed, pays its revenue, and is closed by the player after
     * WATCH_MILLIS; an ad shown before a load fails to display.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        main.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-23, "no ad loaded"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            main.postDelayed(() -> {
                if (listener == null) return;
                onWatched(ad);
                listener.onAdHidden(ad);
            }, WATCH_MILLIS);
        });
    }

    void onWatched(MaxAd ad) {
    }
}
