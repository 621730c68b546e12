/*
 * Drives HelperInterface's static methods the way the script would and checks what each one
 * reaches: the vibrator, the settings and store screens, plugin logs, the Firebase messaging
 * service, and the statements sent back to the script. Tests that use the bridge start the main
 * activity first, because that is where HelperInterface gets its listener.
 */
package com.torlavio.sdk.cocos.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.mbridge.msdk.video.module.MBridgeVideoView;
import com.torlavio.sdk.hw.MainActivity;
import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Locale;

public class BridgeTest extends AppTest {

    @Test
    public void deviceHelpersAnswerTheScript() {
        MainActivity main = startMain();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        HelperInterface.phoneVibrate("short");
        // "short" maps to a 50 ms vibration and "long" to 500 ms; the shadow reports the length of
        // the last one.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        HelperInterface.phoneVibrate("long");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        assertEquals(Locale.getDefault().getLanguage(), HelperInterface.getLanguage());
        assertEquals("1.0.1", HelperInterface.getVersion());
        assertFalse(HelperInterface.getNativeBigFlag());

        HelperInterface.startWifiSetting();
        // The intent appears among the main activity's started activities, so the bridge starts it
        // from that activity.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        HelperInterface.setPluginCallBack("AppLovinSdk", "puzzle");
        // The second argument is passed on as the ad SDK's targeting keywords, as the logged list
        // shows.
        assertTrue(logged("AppLovinSdk", "targeting keywords: [puzzle]"));
    }

    @Test
    public void reviewAndStorePageGoThroughTheGooglePlugin() {
        MainActivity main = startMain();
        HelperInterface.showReviewAlert();
        // The review result arrives through the main looper, so the looper must run before the two
        // log lines exist.
        idle(0);
        assertTrue(logged("ReviewManager", "review card shown"));
        assertTrue(logged("MARSDK-HW-GoogleService", "showReviewAlert success"));

        // The argument plays no part in the store link, which is built from the app's own package
        // name.
        HelperInterface.startAppStore("any");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void deliveredPushAndNewTokenAreLogged() {
        // These extras form the incoming message: from, title and body are read as its sender and
        // notification, and only level is left as data, as the second log line shows.
        Intent message = new Intent().putExtra("from", "/topics/news").putExtra("title", "Hello")
                .putExtra("body", "Come back").putExtra("level", "7");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(messages("MARSDK-HW-Firebase").containsAll(Arrays.asList("onMessageReceived: /topics/news",
                "remoteMessage getData: {level=7}", "Message Notification title: Hello", "Message Notification Body: Come back")));

        // A start that carries only a token extra is taken as a new-token event rather than as a
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("token", "t-1")).create().startCommand(0, 2);
        assertTrue(logged("MARSDK-HW-Firebase", "onNewToken: t-1"));
    }

    @Test
    public void clickOnTheVideoViewReportsVideoPlayClick() {
        View video = new MBridgeVideoView(startMain());
        video.performClick();
        assertTrue(logged("MBridgeVideoView", "report video_play_click"));
    }

    @Test
    public void badDataFromTheScriptFailsWhereTheBridgeSaysSo() {
        startMain();
        // pay echoes unparsable data back as a failed payment
        HelperInterface.pay("{bad");
        // The text that failed to parse is sent back as the product argument, quoted as a JSON
        // string.
        assertTrue(toScript().contains("if(window.MARSDKHWPayCallback){ window.MARSDKHWPayCallback(false,\"{bad\")}"));
        // a bad product list is dropped without an answer
        HelperInterface.getProductInfo("[\"coins_100\"]");
        idle(100);
        assertFalse(toScript().stream().anyMatch(s -> s.contains("ProductListCallback")));
        // an event with bad data reaches no reporter
        HelperInterface.reportEvent("broken_event", "not json");
        assertFalse(logged("YFDataAgent", "broken_event"));
        // an interstitial with bad data still shows
        HelperInterface.showIntersData("{bad");
        idle(100);
        // After 100 ms the show still reports a play action for the INTERS type.
        assertTrue(toScript().stream().anyMatch(s -> s.contains("\"ad_action\":\"play\"") && s.contains("\"ad_type\":\"INTERS\"")));
    }

    @Test
    public void missingConfigKeyAndVideoWithoutAdAnswerEmpty() {
        startMain();
        // An unknown key yields the empty string, not null.
        assertEquals("", HelperInterface.getRemoteConfig("no_such_key"));
        HelperInterface.showVideo();
        // the only video is showing now, so a second one has no ad ready
        HelperInterface.showVideo();
        assertTrue(toScript().contains("if(window.MARSDKHWAndroidRewardVideoCallback){ window.MARSDKHWAndroidRewardVideoCallback(false)}"));
        // Once the playing video ends, its reward callback reports true; 6000 ms is long enough
        // for that here.
        idle(6000);
        assertTrue(toScript().contains("if(window.MARSDKHWAndroidRewardVideoCallback){ window.MARSDKHWAndroidRewardVideoCallback(true)}"));
    }
}
