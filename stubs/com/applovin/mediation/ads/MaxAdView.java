// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * A banner view. It reports displayed, and pays its revenue, once it is loaded and attached to a
 * window; a click on it reports clicked.
 */
public class MaxAdView extends TextView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setText("Ad: " + adUnitId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFF59D);
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
                return;
            }
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
            displayed = false;
            listener.onAdLoaded(ad);
            display();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(this::display);
    }

    private void display() {
        if (ad == null || displayed || listener == null || !isAttachedToWindow()) return;
        displayed = true;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /**
     * Only logs in this stub, and nothing here ever reloads the banner; the real MaxAdView starts
     * its periodic banner refresh.
     */
    public void startAutoRefresh() {
        Log.d("AppLovinSdk", "auto refresh on: " + adUnitId);
    }

    /**
     * Only logs in this stub; the real MaxAdView stops its periodic refresh.
     */
    public void stopAutoRefresh() {
        Log.d("AppLovinSdk", "auto refresh off: " + adUnitId);
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
