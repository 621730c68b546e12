/*
 * Drives the reporting side of the app through HelperInterface, MARSDK and EASProPlug, then checks
 * what each analytics reporter wrote to the log under its own tag, read back with AppTest.logged
 * and count. The expected lines pin down several rules. Event names are lowercased, and the
 * Channel property is added for YFDataAgent and ThinkingAnalyticsSDK. YFDataAgent also lowercases
 * property keys while ThinkingAnalyticsSDK keeps them. Reporters that have not started yet queue
 * events, and ad revenue is summed in StoreUtils before it is sent. AppTest resets the singletons
 * and a new Robolectric sandbox clears the log, so every count starts from zero.
 */
package com.torlavio.sdk.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.ad.MARSDKAd;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.easpro.EASProPlug;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.plugin.IReportPlug;
import com.torlavio.sdk.hw.utils.StoreUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ReportTest extends AppTest {

    @Test
    public void eventsAndUserPropertiesReachEveryReporter() throws Exception {
        // startMain gives the plugins a second of looper time to set up before any event is sent.
        startMain();
        HelperInterface.reportEvent("Level_Up", "{\"Level\":3}");
        HelperInterface.setUserProperty("{\"vip\":true}");
        // In the YFDataAgent line the key becomes "level", while ThinkingAnalyticsSDK keeps
        // "Level" and Firebase gets the bundle form {Level=3} with no Channel.
        assertTrue(logged("YFDataAgent", "track level_up {\"Channel\":\"googleplay\",\"level\":3}"));
        assertTrue(logged("ThinkingAnalyticsSDK", "track level_up {\"Channel\":\"googleplay\",\"Level\":3}"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_up {Level=3}"));
        assertTrue(logged("YFDataAgent", "user_set {\"vip\":true}"));
        assertTrue(logged("ThinkingAnalyticsSDK", "user_set {\"vip\":true}"));

        // The plugins' track methods are called by name here, and the expected lines show the same
        // key handling as for events sent through HelperInterface.
        MARSDK.getInstance().callPlug("report_easpro", "track", "shop_open", new JSONObject("{\"Tab\":\"gems\"}"));
        MARSDK.getInstance().callPlug("thinking_data", "track", "shop_open", new JSONObject("{\"Tab\":\"gems\"}"));
        assertTrue(logged("YFDataAgent", "track shop_open {\"Channel\":\"googleplay\",\"tab\":\"gems\"}"));
        assertTrue(logged("ThinkingAnalyticsSDK", "track shop_open {\"Channel\":\"googleplay\",\"Tab\":\"gems\"}"));

        // the SDKs' start-up and the remote config fetch were reported
        assertTrue(logged("YFDataAgent", "track marsdk_init {\"Channel\":\"googleplay\",\"sdk_name\":\"max\",\"init_type\":\"success\""));
        // This match ends with the closing brace, while the marsdk_init match above stops after
        // init_type, so only that one lets further properties follow.
        assertTrue(logged("ThinkingAnalyticsSDK", "track mar_init {\"Channel\":\"googleplay\",\"sdk_name\":\"ta\",\"init_type\":\"end\"}"));
        assertTrue(logged("YFDataAgent", "track marsdk_config"));

        // the advertising id is looked up off the main thread and set as a user property
        for (int i = 0; i < 100 && !logged("YFDataAgent", "user_set {\"gaid\":\""); i++) {
            // Polls up to 100 times 20 ms, two seconds of real time, because the lookup runs on
            // another thread that idling the main looper does not advance.
            Thread.sleep(20);
        }
        // The match stops before the id value, which the test cannot know.
        assertTrue(logged("YFDataAgent", "user_set {\"gaid\":\""));
    }

    @Test
    public void thinkingDataQueuesUntilItStartsAndReportsTheLastEventOnStop() {
        // the app is created, the main activity not yet: ThinkingData is not started
        MARSDK.getInstance().customEvent("early_event", new JSONObject());
        // Before MainActivity is created the event must be held back, not logged.
        assertFalse(logged("ThinkingAnalyticsSDK", "early_event"));
        // Launching MainActivity starts ThinkingData, and the held event is expected at once, with
        // no idling.
        ActivityController<MainActivity> main = launch(MainActivity.class);
        assertTrue(logged("ThinkingAnalyticsSDK", "track early_event {\"Channel\":\"googleplay\"}"));

        HelperInterface.reportEvent("last_event", "{\"step\":2}");
        // Pausing and stopping the activity must send xa_eventHide with the last reported event
        // and its properties nested under h_event.
        main.pause().stop();
        assertTrue(logged("ThinkingAnalyticsSDK", "track xa_eventHide {\"Channel\":\"googleplay\",\"h_event\":{\"last_event\":{\"step\":2}}}"));
        // a stop right after the hide event reports no event again
        main.restart().resume().pause().stop();
        // The match ends with the brace right after Channel, so the earlier xa_eventHide line that
        // carries h_event cannot satisfy it.
        assertTrue(logged("ThinkingAnalyticsSDK", "track xa_eventHide {\"Channel\":\"googleplay\"}"));
    }

    @Test
    public void easProQueuesUntilItsAgentStartsThenReplays() throws Exception {
        // Built directly rather than by the app, so no agent has started and trackEvent has to
        // queue.
        EASProPlug plug = new EASProPlug();
        plug.trackEvent("queued_event", new JSONObject("{\"N\":1}"));
        assertEquals(1, plug.pendingEvents.size());
        assertFalse(logged("YFDataAgent", "queued_event"));
        // onAppCreate starts the agent, and idle(0) runs the main-looper tasks already due, after
        // which the queue has been replayed and emptied.
        plug.onAppCreate(RuntimeEnvironment.getApplication());
        idle(0);
        assertTrue(plug.initialized);
        assertTrue(plug.pendingEvents.isEmpty());
        // The replayed event gets the same Channel and lowercased keys as a live one: N becomes n.
        assertTrue(logged("YFDataAgent", "track queued_event {\"Channel\":\"googleplay\",\"n\":1}"));
    }

    @Test
    public void easProKeepsLoadFailuresOfInterstitialsOnly() {
        startMain();
        // Code 1005 is dispatched for one ad of each of three types, and only the INTERS failure
        // may reach YFDataAgent.
        for (AdTypeEnum type : new AdTypeEnum[]{AdTypeEnum.BANNER, AdTypeEnum.VIDEO, AdTypeEnum.INTERS}) {
            AdEventDTO failed = new AdEventDTO();
            failed.adType = type;
            MARSDKAd.getInstance().dispatchEvent(1005, failed);
        }
        assertEquals(1, count("YFDataAgent", "\"ad_action\":\"load_failed\""));
        assertTrue(logged("YFDataAgent", "\"ad_action\":\"load_failed\",\"ad_type\":\"inters\""));
    }

    @Test
    public void aSecondMainActivityReportsEachAdEventOnce() {
        startMain();
        // A second MainActivity on top of the first must not make any reporter hear an ad event
        // twice.
        launch(MainActivity.class);
        idle(1000);
        AdEventDTO event = new AdEventDTO();
        event.adType = AdTypeEnum.INTERS;
        event.adInstType = AdInstTypeEnum.SYSTEM_INTERS;
        event.revenue = 0.004;
        // Codes 1003 and 1008 are dispatched for the same interstitial, and the counts below
        // expect exactly one click and one revenue line from them.
        MARSDKAd.getInstance().dispatchEvent(1003, event);
        MARSDKAd.getInstance().dispatchEvent(1008, event);
        idle(0);
        assertEquals(1, count("YFDataAgent", "\"ad_action\":\"click\""));
        assertEquals(1, count("YFDataAgent", "\"ad_action\":\"revenue\""));
        // The stored sum holds the revenue once, 0.004 rather than 0.008, so the second activity
        // added no second revenue listener.
        assertEquals(0.004f, StoreUtils.getFloat(RuntimeEnvironment.getApplication(), "TRACK_COUNT_REVENUE", 0f), 1e-6);
        assertEquals(1, count("FirebaseAnalytics", "logEvent ad_impression"));
        assertEquals(1, count("ThinkingAnalyticsSDK", "\"ad_action\":\"clickAd\""));
        // The MainActivity tag carries the statements to the script, which must also hear the
        // click only once.
        assertEquals(1, count("MainActivity", "\"ad_action\":\"click\""));
    }

    @Test
    public void easProSendsRevenueOnceItsSumReachesTheFloor() {
        EASProPlug plug = new EASProPlug();
        // initialized is set by hand, as onAppCreate sets it in the queueing test once its agent
        // is up, so revenue is tracked at once instead of queued.
        plug.initialized = true;
        // The last argument is the floor: 0.003 and then 0.001 sum to 0.004, below 0.005, so
        // nothing is sent yet.
        EASProPlug.accumulateRevenue(plug, 0.003, 0.005);
        EASProPlug.accumulateRevenue(plug, 0.001, 0.005);
        assertFalse(logged("YFDataAgent", "count_revenue"));
        // 0.004 + 0.0015 = 0.0055 reaches the 0.005 floor, so count_revenue is sent carrying the
        // whole sum.
        EASProPlug.accumulateRevenue(plug, 0.0015, 0.005);
        assertEquals(1, count("YFDataAgent", "track sdk_ad {\"Channel\":\"googleplay\",\"count_revenue\":0.0055"));
        // the sum starts again from zero, and survives a restart
        EASProPlug.accumulateRevenue(plug, 0.002, 0.005);
        assertEquals(0.002f, StoreUtils.getFloat(RuntimeEnvironment.getApplication(), "TRACK_COUNT_REVENUE", 0f), 1e-6);
        // 0.002 is below the floor, so there is still only one count_revenue line.
        assertEquals(1, count("YFDataAgent", "count_revenue"));
    }

    @Test
    public void customEventsAreLowercasedAndGoOnPastAFailingReporter() throws Exception {
        List<String> received = new ArrayList<>();
        // The first reporter throws on both calls, and the second must still be called for each.
        MARSDK.getInstance().addReportPlug(new IReportPlug() {
            @Override
            public void setUserProperty(JSONObject userJson) {
                throw new IllegalStateException("reporter down");
            }

            @Override
            public void customEvent(String key, JSONObject event) {
                throw new IllegalStateException("reporter down");
            }
        });
        MARSDK.getInstance().addReportPlug(new IReportPlug() {
            @Override
            public void setUserProperty(JSONObject userJson) {
                received.add("user " + userJson);
            }

            @Override
            public void customEvent(String key, JSONObject event) {
                received.add(key);
            }
        });
        // The mixed-case name must reach reporters as boss_defeated.
        MARSDK.getInstance().customEvent("Boss_Defeated", new JSONObject());
        MARSDK.getInstance().setUserProperty(new JSONObject("{\"a\":1}"));
        // Exactly these two entries are expected, so neither call is skipped or repeated after the
        // exception.
        assertEquals(List.of("boss_defeated", "user {\"a\":1}"), received);
    }

    @Test
    public void tenjinConnectsOnTheFirstStartOfEachDayOnly() {
        startMain();
        // startMain is the first start of the day, so Tenjin connects with the configured key.
        assertEquals(1, count("TenjinSDK", "connect apiKey=tenjin-api-key"));
        launch(MainActivity.class);
        // A second launch on the same day adds no connect line.
        assertEquals(1, count("TenjinSDK", "connect"));
        // the stored start was yesterday: the next start is the first of today
        StoreUtils.putlong(RuntimeEnvironment.getApplication(), "marsdk_last_start_day", 20000101L);
        launch(MainActivity.class);
        // The count covers the whole test, so two means this launch added exactly one connect.
        assertEquals(2, count("TenjinSDK", "connect"));
    }
}
