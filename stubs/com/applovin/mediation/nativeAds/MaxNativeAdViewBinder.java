// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation.nativeAds;

import android.view.View;

/**
 * A layout and the ids of the views in it that a native ad is bound into.
 */
public class MaxNativeAdViewBinder {
    final View mainView;
    final int[] viewIds;

    private MaxNativeAdViewBinder(Builder builder) {
        mainView = builder.mainView;
        viewIds = new int[]{builder.titleId, builder.bodyId, builder.iconId, builder.mediaId, builder.callToActionId};
    }

    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int iconId;
        private int mediaId;
        private int callToActionId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
