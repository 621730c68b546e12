/*
 * Tests two rules in MaxAdBase that read their settings from the shared MARSDKAdControl: whether a
 * dynamic interstitial may show, and how long a native interstitial is delayed for a given ad
 * network. Each test sets a switch and a JSON parameter string on the control, then sets the ad's
 * counter and time fields directly.
 */
package com.torlavio.sdk.hw.max.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdControl;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class MaxAdRulesTest extends AppTest {

    @Test
    public void dynamicInterstitialNeedsItsSwitchStartNumberIntervalAndMaxTimes() {
        MARSDKAdControl control = MARSDKAd.getInstance().getControl();
        MaxAdBase ad = new MaxAdBase();
        assertFalse(ad.getInterDynamicControl());
        control.setSwitchIntersDynamic(true);
        // All-zero parameters keep the rule off even with its switch on.
        control.setIntersDynamicParams("{\"start_number\":0,\"interval_time\":0,\"max_times\":0}");
        assertFalse(ad.getInterDynamicControl());

        control.setIntersDynamicParams("{\"start_number\":1,\"interval_time\":60,\"max_times\":2}");
        // With start_number 1, a show count of 1 is refused and a count of 2 passes.
        ad.dynamic_inters_show = 1;
        assertFalse(ad.getInterDynamicControl());
        ad.dynamic_inters_show = 2;
        assertTrue(ad.getInterDynamicControl());
        // A last show at the current time is inside the 60-second interval_time; one 61 seconds
        // ago is outside it.
        ad.dynamic_inters_lastTime = System.currentTimeMillis();
        assertFalse(ad.getInterDynamicControl());
        ad.dynamic_inters_lastTime = System.currentTimeMillis() - 61000;
        assertTrue(ad.getInterDynamicControl());
        // The same call right after a pass is refused, so a passing check changes the ad's own
        // state.
        assertFalse(ad.getInterDynamicControl());
    }

    @Test
    public void nativeDelayIsGivenPerNetworkAtItsRate() {
        MARSDKAdControl control = MARSDKAd.getInstance().getControl();
        MaxAdBase ad = new MaxAdBase();
        control.setNativeIntersDelaysParams("{\"admob_network_ctr\":1,\"facebook_network_ctr\":0.5,\"delay_time\":3}");
        // With the switch still off there is no delay, even for a network whose rate is 1.
        assertEquals(0, ad.getNativeIntersDelaysControl("AdMob"));

        control.setSwitchNatIntersDelays(true);
        // "AdMob Native" counts as AdMob here (rate 1, so delay_time 3); "AppLovin" has no rate
        // and gets 0.
        assertEquals(3, ad.getNativeIntersDelaysControl("AdMob Native"));
        assertEquals(0, ad.getNativeIntersDelaysControl("AppLovin"));
        Set<Integer> facebook = new HashSet<>();
        // At rate 0.5, 200 draws should give both 3 and 0; the chance of missing either one is 2 ×
        // 0.5^200.
        for (int i = 0; i < 200; i++) {
            facebook.add(ad.getNativeIntersDelaysControl("Facebook"));
        }
        assertEquals(Set.of(0, 3), facebook);
    }
}
