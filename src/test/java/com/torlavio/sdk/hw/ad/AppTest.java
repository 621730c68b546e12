/*
 * Base class of the ad and report tests. It runs each test under Robolectric, resets the SDK
 * singletons before the test, and tears down launched activities and the MARSDK instance after it.
 * It also offers helpers to launch screens, advance the main looper and read ShadowLog by tag. The
 * resets use reflection on named fields, so a renamed field makes every test fail during setup.
 * Activities must be started through launch so that stopApp can destroy them.
 */
package com.torlavio.sdk.hw.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.MainActivity;
import com.torlavio.sdk.hw.max.ad.MaxAdBaseControl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app as the manifest joins it. MARSDK, MARSDKAd, MaxAdBaseControl and HelperInterface
 * hold process-wide state that outlives a test in Robolectric's sandbox, so each test starts them
 * afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each controller made by launch, kept so stopApp can take down those still alive.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void freshAds() throws Exception {
        MARSDKAd ad = MARSDKAd.getInstance();
        // A new MARSDKAdControl drops the switches, thresholds and pacing that earlier tests set.
        setField(MARSDKAd.class, ad, "control", new MARSDKAdControl());
        ((List<?>) getField(MARSDKAd.class, ad, "listeners")).clear();
        AdBaseControl ctrl = MaxAdBaseControl.getInstance();
        // The control's ad lists, current banner, banner timing and event params are emptied and
        // typeStatus is zeroed, so initAd and the banner rules start from nothing.
        ctrl.allAdList.clear();
        ctrl.bannerTypeList.clear();
        ctrl.intersTypeList.clear();
        ctrl.bannerShowing = null;
        ctrl.bannerLastShowTime = 0;
        ctrl.isShowingNotCloseAd = false;
        ctrl.bannerEventParams = ctrl.intersEventParams = ctrl.videoEventParams = null;
        Arrays.fill(ctrl.typeStatus, 0);
        setField(AdBaseControl.class, ctrl, "intersIndex", 0);
        // Both flags are cleared so the next start registers its callbacks and listeners again.
        setField(MaxAdBaseControl.class, ctrl, "callBackAdded", false);
        setField(HelperInterface.class, null, "listenersAdded", false);
    }

    @After
    public void stopApp() throws Exception {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // Dropped only after the activities are gone, so the next test starts with a new MARSDK.
        setField(MARSDK.class, null, "instance", null);
    }

    /**
     * Creates, starts and resumes the activity without letting time pass.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        return controller;
    }

    /**
     * The game's main screen, with a second for the plugins to set up and the ads to load.
     */
    protected MainActivity startMain() {
        MainActivity main = launch(MainActivity.class).get();
        idle(1000);
        return main;
    }

    protected static void idle(long millis) {
        // idleFor runs the main-looper tasks due within the given time and moves the clock on;
        // idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The statements handed to the script side.
     */
    protected static List<String> toScript() {
        return messages("MainActivity");
    }

    protected static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every message of the test under its tag, so results pile up until
        // ShadowLog.clear is called.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static long count(String tag, String part) {
        // Counts messages containing part anywhere, so a prefix or a fragment is enough to match.
        return messages(tag).stream().filter(message -> message.contains(part)).count();
    }

    protected static boolean logged(String tag, String part) {
        return count(tag, part) > 0;
    }

    protected static Object getField(Class<?> owner, Object target, String name) throws Exception {
        // getDeclaredField searches only owner itself, so the class that declares the field must
        // be passed, not a subclass.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field, as for listenersAdded and the MARSDK instance.
        field.set(target, value);
    }
}
