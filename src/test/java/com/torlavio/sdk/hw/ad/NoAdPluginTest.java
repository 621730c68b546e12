/*
 * Checks that a build for channel 0 with no ad plugin still reports interstitials and rewarded
 * videos as available, and that showing them makes the success callbacks reach the game's script
 * after a delay. The test edits the app's manifest metadata in place and swaps in a fresh static
 * MARSDKAd instance before the SDK attaches. It restores the previous instance in a finally block,
 * so tests that run later see the original.
 */
package com.torlavio.sdk.hw.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NoAdPluginTest extends AppTest {

    @Test
    public void channelZeroWithoutAnAdPluginSimulatesTheResults() throws Exception {
        // a game built for channel 0 with no plugins in its manifest
        Context app = RuntimeEnvironment.getApplication();
        // This Bundle is Robolectric's own copy of the manifest metadata, so the removal and put
        // below change what the app reads when it starts.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.remove("marsdk.plug.class0");
        meta.putInt("marsdk.plug.meta.SDK_CHANNEL_ID", 0);
        // Reads the static field (a null target), so the finally block can put the original
        // instance back whatever the assertions do.
        Object withPlugin = getField(MARSDKAd.class, null, "instance");
        setField(MARSDKAd.class, null, "instance", new MARSDKAd());
        try {
            MARSDK.getInstance().attachBaseContext(app, MainActivity.class);
            launch(MainActivity.class);
            assertTrue(HelperInterface.getIntersFlag());
            assertTrue(HelperInterface.getVideoFlag());

            HelperInterface.showInters();
            HelperInterface.showVideo();
            // One unit short of the expected delay, so the interstitial callback must not have
            // reached the script yet.
            idle(1999);
            assertFalse(toScript().contains("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }"));
            // One more unit reaches the threshold, so both the interstitial callback and the
            // rewarded-video callback with true must now be present.
            idle(1);
            assertTrue(toScript().contains("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }"));
            assertTrue(toScript().contains("if(window.MARSDKHWAndroidRewardVideoCallback){ window.MARSDKHWAndroidRewardVideoCallback(true)}"));
        } finally {
            setField(MARSDKAd.class, null, "instance", withPlugin);
        }
    }
}
