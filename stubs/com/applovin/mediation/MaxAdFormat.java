// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation;

/**
 * Ad formats, each with the revenue that one impression of it pays here.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("Banner", 0.0004);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("Native", 0.001);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("Interstitial", 0.004);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("Rewarded", 0.008);

    private final String displayName;
    final double revenue;

    private MaxAdFormat(String displayName, double revenue) {
        this.displayName = displayName;
        this.revenue = revenue;
    }

    public String getDisplayName() {
        return displayName;
    }
}
