// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return format.revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
