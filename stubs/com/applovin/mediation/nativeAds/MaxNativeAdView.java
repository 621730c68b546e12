// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the binder's layout. The first time it is attached to a window counts as the impression.
 */
public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;
    Runnable onImpression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Activity activity) {
        super(activity);
        this.binder = binder;
        addView(binder.mainView);
    }

    /**
     * The bound views: title, body, icon, media and call to action, where the layout has them.
     */
    public List<View> getClickableViews() {
        List<View> views = new ArrayList<>();
        for (int id : binder.viewIds) {
            View view = id == 0 ? null : binder.mainView.findViewById(id);
            if (view != null) views.add(view);
        }
        return views;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable impression = onImpression;
        onImpression = null;
        if (impression != null) post(impression);
    }
}
