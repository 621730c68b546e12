// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Loads a native ad and binds its title, body and call to action into a view. A click on a bound
 * view reports clicked; the view's impression pays the revenue.
 */
public class MaxNativeAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Activity activity;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads into a plain template view of the loader's own, dark text for a light card.
     */
    public void loadAd() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        title.setTextColor(Color.DKGRAY);
        body.setTextColor(Color.DKGRAY);
        Button callToAction = new Button(activity);
        for (View view : new View[]{title, body, callToAction}) {
            view.setId(View.generateViewId());
            layout.addView(view);
        }
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layout)
                .setTitleTextViewId(title.getId())
                .setBodyTextViewId(body.getId())
                .setCallToActionButtonId(callToAction.getId())
                .build();
        loadAd(new MaxNativeAdView(binder, activity));
    }

    public void loadAd(final MaxNativeAdView view) {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
                return;
            }
            final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            int[] ids = view.binder.viewIds;
            setText(view, ids[0], "Sponsored");
            setText(view, ids[1], "A native ad from " + adUnitId);
            setText(view, ids[4], "Install");
            for (View clickable : view.getClickableViews()) {
                clickable.setOnClickListener(v -> listener.onNativeAdClicked(ad));
            }
            view.onImpression = () -> {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            };
            listener.onNativeAdLoaded(view, ad);
        });
    }

    private static void setText(View root, int id, String text) {
        View view = id == 0 ? null : root.findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }
}
