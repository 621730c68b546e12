// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    /**
     * The device locale's country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
