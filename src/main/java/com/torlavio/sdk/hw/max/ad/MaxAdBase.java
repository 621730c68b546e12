/*
 * Base for MAX ad units. It turns AppLovin MaxAd objects into AdEventDTO records tagged "max_ad"
 * and forwards revenue to MARSDKAd. It also decides two remotely configured behaviors:
 * getInterDynamicControl grants an extra interstitial under the dynamic-inters switch and limits,
 * counting each grant, and getNativeIntersDelaysControl randomly picks a delay for native
 * interstitials by network. Both read the MARSDKAdControl captured in the constructor.
 */
package com.torlavio.sdk.hw.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.torlavio.sdk.hw.ad.AdBase;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdCode;
import com.torlavio.sdk.hw.ad.MARSDKAdControl;
import com.torlavio.sdk.hw.dto.AdEventDTO;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdBase extends AdBase {
    protected final String LOG_TAG = "MARSDK-HW-MaxAdBase";

    /**
     * count is the number of grants made by this object; the show counter and last-show time are
     * read by the gate but are not written in this class.
     */
    protected long dynamic_inters_count;
    protected long dynamic_inters_show;
    protected long dynamic_inters_lastTime;

    /**
     * Limits copied from the dynamic-inters params on each gate check; they stay zero until a read
     * succeeds.
     */
    private long start_number;
    private long interval_time;
    private long max_times;

    private final MARSDKAdControl adControl;
    private Random random;

    public MaxAdBase() {
        random = new Random();
        adControl = MARSDKAd.getInstance().getControl();
    }

    /**
     * Copies the network, revenue, unit id and placement from the MAX ad onto the base event and
     * marks it successful; revenue and MAX error events both start from it.
     */
    protected AdEventDTO genMaxEvent(MaxAd ad) {
        AdEventDTO info = this.genAdEvent();
        info.adChannel = ad.getNetworkName();
        info.revenue = ad.getRevenue();
        info.adIdea = ad.getAdUnitId();
        info.adChannelIdeaPos = ad.getNetworkPlacement();
        // MAX reports revenue in US dollars.
        info.revenueCurrency = "USD";
        info.displayName = ad.getFormat().getDisplayName();
        info.success = true;
        return info;
    }

    @Override
    protected AdEventDTO genAdEvent() {
        AdEventDTO generic = super.genAdEvent();
        generic.plugName = "max_ad";
        return generic;
    }

    protected AdEventDTO genErrorEvent(String message) {
        AdEventDTO generic = this.genAdEvent();
        generic.message = message;
        return generic;
    }

    protected AdEventDTO genMaxErrorEvent(MaxAd ad, String message) {
        AdEventDTO info = this.genMaxEvent(ad);
        info.message = message;
        return info;
    }

    protected void onAdRevenue(MaxAd ad) {
        Log.d(LOG_TAG, "onAdRevenue");
        MARSDKAd.getInstance().dispatchEvent(MARSDKAdCode.CODE_AD_REVENUE, genMaxEvent(ad));
    }

    protected boolean getInterDynamicControl() {
        boolean switchIntersDynamic = adControl.getSwitchIntersDynamic();
        if (!switchIntersDynamic) {
            Log.d(LOG_TAG, "getSwitchIntersDynamic not enable.");
            return false;
        }

        JSONObject intersDynamicParams = adControl.getIntersDynamicParams();
        if (intersDynamicParams == null) {
            Log.d(LOG_TAG, "getIntersDynamicParams is null.");
            return false;
        }
        // Keys are read in order, and a missing one makes getLong throw, so that limit and the
        // ones after it keep their previous values (zero on first use).
        try {
            this.start_number = intersDynamicParams.getLong("start_number");
            this.interval_time = intersDynamicParams.getLong("interval_time");
            this.max_times = intersDynamicParams.getLong("max_times");
            Log.d(LOG_TAG, "getDynamicInterInfo" + intersDynamicParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three limits non-positive means the feature is not configured, so nothing is
        // granted.
        if (this.start_number <= 0 && this.interval_time <= 0 && this.max_times <= 0) {
            return false;
        }

        //start number
        if (this.start_number >= this.dynamic_inters_show) {
            Log.d(LOG_TAG, "dynamic inters fail for start number");
            return false;
        }

        //interval time
        if (System.currentTimeMillis() - (interval_time * 1000) < dynamic_inters_lastTime) {
            Log.d(LOG_TAG, "dynamic inters fail for interval time");
            return false;
        }

        // max number
        if (this.max_times != 0 && dynamic_inters_count >= max_times) {
            Log.d(LOG_TAG, "dynamic inters fail for max number");
            return false;
        }

        // The count grows only after every check has passed, so refusals never use up the cap.
        dynamic_inters_count += 1;
        Log.d(LOG_TAG, "dynamic inters take");

        return true;
    }

    /**
     * Returns delay_time for native interstitials served by AdMob or Facebook, with a chance equal
     * to that network's configured ctr, and 0 otherwise. Example: admob_network_ctr 0.3 lets
     * nextInt(100) values 0 to 29 pass, a 30% chance.
     */
    public int getNativeIntersDelaysControl(String networkName){
        double admob_network_ctr = 0;
        double facebook_network_ctr = 0;
        int delay_time = 0;
        boolean switch_native_inters_delay = adControl.getSwitchNatIntersDelays();
        if (!switch_native_inters_delay) {
            Log.d(LOG_TAG,"getNativeIntersDelaysControl is false 0");
            return 0;
        }
        // A missing ctr key gives NaN from optDouble, and NaN fails the comparison below; a null
        // params object lands in the catch with the values left at zero. Both cases give no delay.
        try {
            JSONObject params = adControl.getNativeIntersDelaysParams();
            admob_network_ctr = params.optDouble("admob_network_ctr");
            facebook_network_ctr = params.optDouble("facebook_network_ctr");
            delay_time = params.optInt("delay_time");
        } catch (Exception e) {
            Log.d(LOG_TAG,"getNativeIntersDelaysControl Exception" + e);
        }
        Log.d(LOG_TAG, "getNativeIntersDelaysControl networkName is" + networkName);
        // Networks are matched by substring, with AdMob tested first; any other network gets 0.
        if (networkName.contains("AdMob")) {
            double showRate = random.nextInt(100);
            if (showRate < admob_network_ctr * 100) {
                Log.d(LOG_TAG, "getNativeIntersDelaysControl AdMob time" + delay_time);
                return delay_time;
            }
        } else if (networkName.contains("Facebook")) {
            double showRate = random.nextInt(100);
            if (showRate < facebook_network_ctr * 100) {
                Log.d(LOG_TAG, "getNativeIntersDelaysControl Facebook time" + delay_time);
                return delay_time;
            }
        }
        Log.d(LOG_TAG, "getNativeIntersDelaysControl  time" + delay_time);
        return 0;
    }
}
