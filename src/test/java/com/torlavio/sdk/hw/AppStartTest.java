/*
 * Checks the app's start path end to end: plugins read from the manifest, the first-start time
 * kept across starts, and the launch screen's permission request with its delayed hand-off to
 * MainActivity. It also checks MainActivity's lifecycle forwarding to SDK listeners, connectivity
 * broadcasts turned into script callbacks, and front detection counted over several activities.
 */
package com.torlavio.sdk.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.listener.IActivity;
import com.torlavio.sdk.hw.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStartTest extends AppTest {

    @Test
    public void appStartLoadsTheManifestPluginsAndHandsThemTheCalls() {
        MARSDK sdk = MARSDK.getInstance();
        for (String name : new String[]{"ad_max", "remote_firebase", "services_google", "thinking_data",
                "report_easpro", "ascribe_tenjin", "mar_googleplay"}) {
            // Each name is a key of the plugin map built from the manifest meta-data; the name is
            // also the assert message, so a failure shows which plugin is absent.
            assertTrue(name, sdk.hasPlug(name));
        }
        assertSame(MainActivity.class, sdk.getMainActivity());
        assertEquals(1, sdk.getChannelId());
        // onAppCreate started the EAS agent, which answers on the main looper
        idle(0);
        assertTrue(logged("MARSDK-HW-EASProPlug", "onInitSuccess"));

        // the next start of the app keeps the time of the first
        Context app = RuntimeEnvironment.getApplication();
        long first = StoreUtils.getLong(app, "fristtime", 0);
        assertTrue(first > 0);
        // Moves the stored first time back one day, 86400000 ms, so that a rewrite by the next
        // call would show.
        StoreUtils.putlong(app, "fristtime", first - 86400000L);
        sdk.attachBaseContext(app, MainActivity.class);
        // The value set above survives, so attachBaseContext writes the key only when none is
        // stored.
        assertEquals(first - 86400000L, StoreUtils.getLong(app, "fristtime", 0));
    }

    @Test
    public void launchScreenAsksForThePermissionAndOpensTheMainActivityASecondAfterTheAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric grants every permission of the app's manifest: a permission left out of it is not granted
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With INTERNET as the only requested permission, POST_NOTIFICATIONS is not granted, so
        // the launch screen has to ask for it.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};

        LaunchActivity screen = launch(LaunchActivity.class).get();
        assertNotNull(screen.findViewById(com.torlavio.sdk.hw.marsdk.R.id.imageView));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // The permission request shows up as a started activity with ACTION_REQUEST_PERMISSIONS;
        // this call also takes it off the queue, so later peeks see only what comes after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        idle(2000);
        // While the answer is pending no timer runs: after 2000 ms nothing has been started.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // A denial still leads on to the main activity.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(999);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        idle(1);
        // The hand-off waits exactly 1000 ms after the answer: nothing has started at 999 ms, and
        // MainActivity starts once the last millisecond passes.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The launch screen finishes as it hands off.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void launchScreenWithEveryPermissionGrantedAsksNothing() {
        LaunchActivity screen = launch(LaunchActivity.class).get();
        // Every permission is granted by default here, so no request is made and the same 1000 ms
        // delay runs from launch.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchScreenBroughtToFrontStartsNothing() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch onto an existing task; the screen then
        // finishes without starting anything, even after 2000 ms.
        Intent relaunch = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, relaunch).create().get();
        idle(2000);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void mainActivityForwardsItsLifecycleToTheSdkListeners() {
        List<String> calls = new ArrayList<>();
        // The listener records each forwarded call in order, so the whole sequence can be compared
        // at once.
        MARSDK.getInstance().addActivityListener(new IActivity() {
            @Override
            public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
                calls.add("create");
            }

            @Override
            public void onActivityStart() {
                calls.add("start");
            }

            @Override
            public void onActivityRestart() {
                calls.add("restart");
            }

            @Override
            public void onActivityResume() {
                calls.add("resume");
            }

            @Override
            public void onActivityPause() {
                calls.add("pause");
            }

            @Override
            public void onActivityStop() {
                calls.add("stop");
            }

            @Override
            public void onActivityDestroy() {
                calls.add("destroy");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
        });
        ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity main = controller.get();
        // the plugins got the create call too: the ad plugin began its SDK's set-up
        assertTrue(logged("AppLovinSdk", "mediation provider: max"));
        assertSame(main, MARSDK.getInstance().getActivity());

        Intent request = new Intent(Intent.ACTION_PICK);
        main.startActivityForResult(request, 7);
        // receiveResult delivers the answer to onActivityResult; RESULT_OK is -1, which gives
        // "result 7 -1".
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        // Stopping and then restarting gives restart followed by start, because Android calls
        // onStart again after onRestart.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("create", "start", "resume", "result 7 -1", "pause", "stop", "restart", "start",
                "resume", "pause", "stop", "destroy"), calls);
    }

    @Test
    public void connectivityChangesReachTheScript() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A WIFI network in the DISCONNECTED state counts as not connected, so the type is
        // reported as "none" rather than "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the looper is run before the script
        // statements are checked.
        idle(0);
        assertTrue(toScript().contains("if(window.MARSDKNetworkCallback){ window.MARSDKNetworkCallback(false)}"));
        assertFalse(HelperInterface.isNetworkConnected());
        assertFalse(HelperInterface.isConnected());
        assertEquals("none", HelperInterface.getNetworkType());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(toScript().contains("if(window.MARSDKNetworkCallback){ window.MARSDKNetworkCallback(true)}"));
        assertTrue(HelperInterface.isNetworkConnected());
        assertTrue(HelperInterface.isConnected());
        // Once connected, the WIFI type maps to "wifi".
        assertEquals("wifi", HelperInterface.getNetworkType());
    }

    @Test
    public void appComesToTheFrontAgainOnlyAfterGoingToTheBack() {
        ActivityController<MainActivity> main = launch(MainActivity.class);
        // Two activities are now started, but only the first start counted as coming to the front.
        ActivityController<LaunchActivity> second = launch(LaunchActivity.class);
        // the ad plugin's listener logs each time the app comes to the front
        assertEquals(1, count("MARSDK-HW-MaxAd", "onAppCreate"));
        main.pause().stop();
        // Stopping main leaves one activity started; stopping the second brings the count to 0,
        // which is the move to the back.
        second.pause().stop();
        main.restart().start();
        // Restarting main takes the count from 0 to 1 again, so the front is reported a second
        // time.
        assertEquals(2, count("MARSDK-HW-MaxAd", "onAppCreate"));
    }
}
