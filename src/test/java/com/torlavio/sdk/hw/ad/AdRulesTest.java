/*
 * Checks the rules of a single ad and of MARSDKAdControl away from any ad network. These cover
 * when interstitials are allowed, how they are paced after ads close, and how an ad moves through
 * its load states, holds an early show and retries failed loads. MARSDKAdControl is built
 * directly. FakeAd ads get an IAdEvent from allowAll that accepts every show and hide, so only the
 * ad's own rules decide.
 */
package com.torlavio.sdk.hw.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdLoadStatusEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AdRulesTest extends AppTest {

    @Before
    public void mainScreen() {
        startMain();
    }

    /**
     * An event carrying only its ad type, passed to onResult as if that ad had shown or closed.
     */
    private static AdEventDTO hidden(AdTypeEnum type) {
        AdEventDTO dto = new AdEventDTO();
        dto.adType = type;
        return dto;
    }

    @Test
    public void intersNeedTheSwitchAndTheNewUserThresholdWhichSurvivesARestart() {
        MARSDKAdControl control = new MARSDKAdControl();
        control.setSwitchInters(false);
        assertFalse(control.getIntersEnable());
        control.setSwitchInters(true);
        // With a threshold of 2, the first two checks are refused and the third allowed, so each
        // getIntersEnable call counts toward it.
        control.setNewUserIntersStartShowNumber(2);
        assertFalse(control.getIntersEnable());
        assertFalse(control.getIntersEnable());
        assertTrue(control.getIntersEnable());

        // Three checks carry over from the first control, so with a threshold of 4 the fourth
        // check is refused and the fifth allowed.
        MARSDKAdControl restarted = new MARSDKAdControl();
        restarted.setNewUserIntersStartShowNumber(4);
        assertFalse(restarted.getIntersEnable());
        assertTrue(restarted.getIntersEnable());
    }

    @Test
    public void intersArePacedAfterAnInterstitialAndAfterAVideoCloses() throws Exception {
        MARSDKAdControl control = new MARSDKAdControl();
        // Both pauses are set to 300 and the test sleeps 350 ms to outlast them, so these values
        // are milliseconds.
        control.setTimeIntersShowAfterInters(300);
        control.setTimeIntersShowAfterReward(300);
        // A show alone starts no pause; the refusal below follows the hide.
        control.onResult(MARSDKAdCode.CODE_AD_SHOW, hidden(AdTypeEnum.INTERS));
        assertTrue(control.getIntersEnable());

        control.onResult(MARSDKAdCode.CODE_AD_HIDE, hidden(AdTypeEnum.INTERS));
        assertFalse(control.getIntersEnable());
        Thread.sleep(350);
        assertTrue(control.getIntersEnable());

        control.onResult(MARSDKAdCode.CODE_AD_HIDE, hidden(AdTypeEnum.VIDEO));
        assertFalse(control.getIntersEnable());
        // Setting the after-reward pause to zero lifts it at once, so the current setting is read
        // on each check.
        control.setTimeIntersShowAfterReward(0);
        assertTrue(control.getIntersEnable());
    }

    private static FakeAd fakeAd(String... ids) {
        FakeAd ad = new FakeAd();
        ad.init(AdTypeEnum.INTERS, AdInstTypeEnum.SYSTEM_INTERS, ids);
        ad.setAdEvent(allowAll());
        return ad;
    }

    private static IAdEvent allowAll() {
        return new IAdEvent() {
            @Override
            public boolean show(AdBase adBase) {
                return true;
            }

            @Override
            public boolean hide(AdBase adBase) {
                return true;
            }

            @Override
            public void onShow(AdBase adBase, boolean result, AdEventDTO dto) {
            }

            @Override
            public void onHide(AdBase adBase) {
            }
        };
    }

    @Test
    public void loadMovesThroughItsStatesAndIgnoresResultsOutsideLoading() {
        FakeAd ad = fakeAd("a", "b", "c");
        ad.load();
        assertEquals(AdLoadStatusEnum.LOADING, ad.loadStatus);
        // A second load while LOADING is ignored, so only id a has been requested.
        ad.load();
        assertEquals(List.of("load a"), ad.calls);
        ad.loaded(0.5);
        assertEquals(AdLoadStatusEnum.LOADED, ad.loadStatus);
        assertEquals(0.5, ad.getRevenue(), 0);
        // failed outside LOADING is ignored: the ad stays loaded and getFlag is true.
        ad.failed();
        assertTrue(ad.getFlag());
    }

    @Test
    public void showBeforeLoadWaitsForTheLoadAndASecondShowIsRefused() {
        FakeAd ad = fakeAd("a");
        FakeAd.Recorder first = new FakeAd.Recorder();
        FakeAd.Recorder second = new FakeAd.Recorder();
        ad.show(first);
        assertFalse(ad.calls.contains("show"));
        // Only one show may wait for a load, so the second is refused with error.
        ad.show(second);
        assertEquals(List.of("error"), second.heard);
        // Completing the load runs the waiting show and tells the first Recorder.
        ad.ready(0.1);
        assertTrue(ad.calls.contains("show"));
        assertEquals(List.of("show"), first.heard);
    }

    @Test
    public void tickRetriesRoundRobinUntilTwiceTheIdsFailedAndResumesAfterGetFlag() {
        FakeAd ad = fakeAd("a", "b");
        // Four failures alternate a, b, a, b, so each of the two ids has failed twice.
        for (int i = 0; i < 4; i++) {
            ad.tick();
            ad.failed();
        }
        // These two ticks request nothing, because every id has failed twice.
        ad.tick();
        ad.tick();
        assertEquals(List.of("load a", "load b", "load a", "load b"), ad.calls);
        assertFalse(ad.getFlag());
        // After getFlag has been called, the next tick starts over at id a.
        ad.tick();
        assertEquals("load a", ad.calls.get(4));
    }
}
