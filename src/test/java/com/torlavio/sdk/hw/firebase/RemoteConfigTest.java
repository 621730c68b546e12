/*
 * Tests the remote-config request as the game script sees it. A JSON file named by a system
 * property plays the server, HelperInterface.reqRemoteConfig asks for the config, and the test
 * idles before it looks for the script callback. The success test checks that fetched values reach
 * the ad control and the key lookups, that keys missing from the file come back with defaults, and
 * that analytics events are logged. The failure test runs with no property set and still expects
 * the callback, with an empty config and the default flags.
 */
package com.torlavio.sdk.hw.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.MainActivity;
import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.ad.MARSDKAdControl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class RemoteConfigTest extends AppTest {
    /**
     * The system property that points the config fetch at a local file. It is cleared after each
     * test, so a test that sets nothing sees no server.
     */
    private static final String SERVER = "firebase.remoteconfig.file";
    private static final String ANSWER = "if(window.MARSDKHWAndroidReqRemoteConfigCallback){ window.MARSDKHWAndroidReqRemoteConfigCallback()}";

    @After
    public void noServer() {
        System.clearProperty(SERVER);
    }

    @Test
    public void fetchedConfigSetsTheAdControlAndAnswersTheScript() throws Exception {
        File server = File.createTempFile("remote-config", ".json");
        server.deleteOnExit();
        // The values are JSON booleans and numbers, yet getAllRemoteConfig reports them as strings
        // such as "false" and "7". The greeting key checks the plain single-key lookup.
        Files.writeString(server.toPath(), "{\"switch_inters\": false, \"inters_style_order\": \"2,1\","
                + " \"interval_time_show_inters_after_inters\": 7, \"greeting\": \"hello\"}");
        System.setProperty(SERVER, server.getPath());

        // Only creates the activity, so the request below is made while the fetch is still
        // running, and the answer must wait for it.
        Robolectric.buildActivity(MainActivity.class).create();
        // asked before the fetch ends, answered when it does
        HelperInterface.reqRemoteConfig();
        assertFalse(toScript().contains(ANSWER));
        idle(100);
        assertTrue(toScript().contains(ANSWER));

        MARSDKAdControl control = MARSDKAd.getInstance().getControl();
        assertEquals("2,1", control.getIntersStyleOrder());
        assertFalse(HelperInterface.getIntersFlag());
        // switch_banner and switch_video are not in the file, so they keep their true defaults.
        assertTrue(control.getSwitchBanner());
        assertEquals("hello", HelperInterface.getRemoteConfig("greeting"));
        JSONObject all = new JSONObject(HelperInterface.getAllRemoteConfig());
        assertEquals("false", all.getString("switch_inters"));
        assertEquals("7", all.getString("interval_time_show_inters_after_inters"));
        assertEquals("true", all.getString("switch_video"));
        assertTrue(logged("MARSDK-HW-Firebase", "Updated keys: "));
        // An fbase_controls value of "1" marks a successful fetch in the marsdk_config event; the
        // failure test expects "0".
        assertTrue(logged("YFDataAgent", "track marsdk_config {\"Channel\":\"googleplay\",\"fbase_controls\":\"1\""));
        assertTrue(logged("YFDataAgent", "user_set {\"rc_ad\":"));

        // later requests are answered at once
        HelperInterface.reqRemoteConfig();
        // Two answers in total: one when the fetch ended, and one given straight away for this
        // request with no idling.
        assertEquals(2, toScript().stream().filter(ANSWER::equals).count());
    }

    @Test
    public void unreachableServerTakesTheFailurePath() {
        launch(MainActivity.class);
        HelperInterface.reqRemoteConfig();
        idle(100);
        assertTrue(toScript().contains(ANSWER));
        assertTrue(logged("MARSDK-HW-Firebase", "remoteConfig onFailure"));
        assertTrue(logged("YFDataAgent", "\"fbase_controls\":\"0\""));
        // In the success case missing keys came back with defaults, but after a failed fetch
        // getAllRemoteConfig is empty while the interstitial flag keeps its true default.
        assertEquals("{}", HelperInterface.getAllRemoteConfig());
        assertTrue(HelperInterface.getIntersFlag());
    }
}
