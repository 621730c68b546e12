// Stand-in for the AppLovin MAX SDK (an ad service that is not rebuilt): only what the project calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
