/*
 * Checks how the ad control chooses among ready ads. The rules under test cover the interstitial
 * style order with fallback to the best-paying ready one, and one banner at a time. They also
 * cover banners held back while an interstitial shows, the banner state bits, splash against
 * interstitials, and the timed banner refresh. Each test builds a FakeAd.FakeControl with one unit
 * id per kind, so initAd fills every slot with a FakeAd, and FakeAd.ready marks an ad loaded at a
 * given revenue.
 */
package com.torlavio.sdk.hw.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.hw.enums.AdTypeEnum;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AdControlRulesTest extends AppTest {
    private FakeAd.FakeControl ctrl;

    @Before
    public void fakeNetwork() {
        startMain();
        ctrl = new FakeAd.FakeControl();
        ctrl.bannerIdList = new String[]{"banner"};
        ctrl.nativeBannerIdList = new String[]{"native-banner"};
        ctrl.nativeBigIdList = new String[]{"native-big"};
        ctrl.intersIdList = new String[]{"inters"};
        ctrl.nativeIntersIdList = new String[]{"native-inters"};
        ctrl.intersVideoIdList = new String[]{"inters-video"};
        ctrl.splashIdList = new String[]{"splash"};
        ctrl.nativeTemplateBannerIdList = new String[]{"template-banner"};
        ctrl.initAd();
    }

    /**
     * The control's slots are typed AdBase, and the cast reaches the FakeAd hooks: ready,
     * isShowing, calls and status.
     */
    private FakeAd ad(AdBase ad) {
        return (FakeAd) ad;
    }

    @Test
    public void intersFollowTheStyleOrderAndFallBackToTheBestPayingReadyOne() {
        FakeAd system = ad(ctrl.intersAd).ready(0.002);
        FakeAd nativeInters = ad(ctrl.nativeIntersAd).ready(0.001);
        FakeAd video = ad(ctrl.intersVideoAd).ready(0.003);
        // With order "2,1" the first showInters tries style 2 and the next tries style 1, as the
        // first two assertions show.
        MARSDKAd.getInstance().getControl().setIntersStyleOrder("2,1");

        ctrl.showInters(null);
        assertTrue(nativeInters.isShowing);
        nativeInters.hide();
        ctrl.showInters(null);
        assertTrue(system.isShowing);
        // style 2 again, but the native one is not loaded again yet
        ctrl.showInters(null);
        // The video at 0.003 pays more than the system ad at 0.002, so the fallback picks it.
        assertTrue(video.isShowing);
        assertFalse(nativeInters.isShowing);
    }

    @Test
    public void oneBannerAtATimeAndAnInterstitialHoldsTheBannerBack() {
        FakeAd banner = ad(ctrl.bannerAd).ready(0.001);
        FakeAd nativeBanner = ad(ctrl.nativeBannerAd).ready(0.002);
        FakeAd inters = ad(ctrl.intersAd).ready(0.002);
        banner.show(null);
        nativeBanner.show(null);
        // Showing the native banner displaced the system banner that was already up, so only one
        // banner shows.
        assertFalse(banner.isShowing);
        assertTrue(nativeBanner.isShowing);

        ctrl.hideBanner();
        // After a hide the ad loads again (see the calls list in the refresh test), so ready marks
        // it loaded once more.
        nativeBanner.ready(0.002);
        inters.show(null);
        FakeAd.Recorder refused = new FakeAd.Recorder();
        // While the interstitial shows, showBanner refuses and the Recorder hears only error.
        ctrl.showBanner(refused);
        assertEquals(List.of("error"), refused.heard);
        assertFalse(nativeBanner.isShowing);
        inters.hide();
        // Hiding the interstitial lets the held-back banner show without another showBanner call.
        assertTrue(nativeBanner.isShowing);
    }

    @Test
    public void templateBannerShowsWhenItPaysBest() {
        ad(ctrl.nativeBannerAd).ready(0.002);
        FakeAd template = ad(ctrl.nativeTemplateBannerAd).ready(0.003);
        // 0.003 beats 0.002, so the template banner wins over the native banner.
        ctrl.showBanner(null);
        assertTrue(template.isShowing);
    }

    @Test
    public void showBannerWithABannerCurrentOnlyClearsThePendingState() {
        ad(ctrl.bannerAd).ready(0.001);
        FakeAd big = ad(ctrl.nativeBigAd).ready(0.01);
        ctrl.showBanner(null);
        ctrl.setStatus(AdTypeEnum.BANNER, 1);
        // With a banner already current, state 1 plus showBanner only resets the state to 0, and
        // the big native stays off even at 0.01.
        ctrl.showBanner(null);
        assertEquals(0, ctrl.getStatus(AdTypeEnum.BANNER));
        assertFalse(big.isShowing);
    }

    @Test
    public void bannerStateBitZeroLetsTheBigNativeIn() {
        FakeAd banner = ad(ctrl.bannerAd).ready(0.001);
        FakeAd big = ad(ctrl.nativeBigAd).ready(0.01);
        // At state 0 the big native is left out despite its 0.01, and the 0.001 banner shows.
        ctrl.showBanner(null);
        assertTrue(banner.isShowing);
        assertFalse(big.isShowing);

        ctrl.hideBanner();
        // 3 has bit zero set, so the big native competes, wins on revenue and takes 3 as its own
        // status.
        ctrl.setStatus(AdTypeEnum.BANNER, 3);
        ctrl.showBanner(null);
        assertTrue(big.isShowing);
        assertEquals(3, big.status);
    }

    @Test
    public void splashCompetesWithTheReadyInterstitialsByRevenue() {
        FakeAd.Recorder nothingReady = new FakeAd.Recorder();
        // Nothing is loaded yet, so splash reports error to its Recorder.
        ctrl.showSplash(nothingReady);
        assertEquals(List.of("error"), nothingReady.heard);

        FakeAd splash = ad(ctrl.splashAd).ready(0.005);
        FakeAd inters = ad(ctrl.intersAd).ready(0.002);
        // The 0.005 splash beats the 0.002 interstitial.
        ctrl.showSplash(null);
        assertTrue(splash.isShowing);
        splash.hide();

        splash.ready(0.001);
        // Reloaded at 0.001, the splash loses to the 0.002 interstitial, which shows in its place.
        ctrl.showSplash(null);
        assertTrue(inters.isShowing);
        assertFalse(splash.isShowing);
    }

    @Test
    public void nativeBannerIsRefreshedByTheTickThirtySecondsAfterItShowed() {
        FakeAd banner = ad(ctrl.bannerAd).ready(0.001);
        FakeAd nativeBanner = ad(ctrl.nativeBannerAd).ready(0.002);
        ctrl.showBanner(null);
        assertTrue(nativeBanner.isShowing);
        // Ten seconds is short of the thirty-second age, so the native banner stays up.
        idle(10000);
        assertTrue(nativeBanner.isShowing);

        // Moving bannerLastShowTime back thirty seconds ages the banner without waiting, and a
        // tick within the next five seconds refreshes it.
        ctrl.bannerLastShowTime -= 30000;
        idle(5000);
        assertTrue(logged("MARSDK-HW-AdBaseControl", "banner refresh"));
        // the native banner is loading again, so the ready system banner takes its place
        assertEquals(List.of("load native-banner", "show", "hide", "load native-banner"), nativeBanner.calls);
        assertTrue(banner.isShowing);
    }
}
