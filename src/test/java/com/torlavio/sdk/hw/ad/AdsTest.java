/*
 * Runs ads end to end through HelperInterface, MARSDKAd and MaxAdBaseControl, using the AppLovin
 * MAX classes, and reads the outcome back from the log. Lines tagged MainActivity are the
 * statements sent to the script, and adResults parses the MARSDKHWAndroidAdResult calls among them
 * into JSON. The tests cover each ad kind showing, reporting clicks and hiding, the interstitial
 * and video callbacks to the script, splash and back-to-front ads, and reporting to the analytics
 * tags. idle advances looper time, so loads, timed closes and pacing happen without real waiting.
 */
package com.torlavio.sdk.hw.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.MainActivity;
import com.torlavio.sdk.hw.ad.max.R;
import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.max.ad.MaxAdBaseControl;
import com.torlavio.sdk.hw.max.ad.system.IntersAd;
import com.torlavio.sdk.hw.max.ad.system.VideoAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AdsTest extends AppTest {

    /**
     * The MARSDKHWAndroidAdResult payloads handed to the script, as JSON.
     */
    static List<JSONObject> adResults() {
        // Each matching statement is the head, then the JSON argument, then two closing
        // characters, so cutting off the head and the last two characters leaves the payload.
        String head = "if(window.MARSDKHWAndroidAdResult){window.MARSDKHWAndroidAdResult(";
        return toScript().stream().filter(s -> s.startsWith(head)).map(s -> {
            try {
                return new JSONObject(s.substring(head.length(), s.length() - 2));
            } catch (Exception e) {
                // A statement with this head but an unparsable payload fails the test, with the
                // statement as the message.
                throw new AssertionError(s, e);
            }
        }).collect(Collectors.toList());
    }

    /**
     * Lists ad_inst_type for each result with the given ad_action, in log order; optString turns a
     * missing field into an empty string rather than an error.
     */
    static List<String> adResults(String action) {
        return adResults().stream().filter(j -> j.optString("ad_action").equals(action))
                .map(j -> j.optString("ad_inst_type")).collect(Collectors.toList());
    }

    @Test
    public void bannerShowsItsDataAndHides() {
        MainActivity main = startMain();
        HelperInterface.showBannerData("{\"scene\":\"home\"}");
        // of the ready banners the native one pays best
        assertEquals(List.of("NATIVE_BANNER"), adResults("play"));
        // The first result is the play: its ad_type is BANNER even though the instance kind is
        // NATIVE_BANNER.
        JSONObject play = adResults().get(0);
        assertEquals("BANNER", play.optString("ad_type"));
        assertEquals("max_ad", play.optString("ad_plug_name"));
        assertEquals(0.001, play.optDouble("ad_revenue"), 1e-9);
        assertTrue(logged("YFDataAgent", "\"scene\":\"home\""));
        // The native banner layout is inflated into the activity, and hiding removes it again.
        TextView title = main.findViewById(R.id.mar_native_banner_title);
        assertEquals("Sponsored", title.getText().toString());

        HelperInterface.hideBanner();
        assertEquals(List.of("NATIVE_BANNER"), adResults("hide"));
        assertNull(main.findViewById(R.id.mar_native_banner_title));
    }

    @Test
    public void interstitialShowsAndTellsTheScriptWhenItCloses() {
        startMain();
        assertTrue(HelperInterface.getIntersFlag());
        // Order "1" selects the system interstitial, and state 2 is handed to the shown ad as its
        // status.
        MARSDKAd.getInstance().getControl().setIntersStyleOrder("1");
        HelperInterface.setIntersState(2);
        HelperInterface.showIntersData("{\"scene\":\"level_end\"}");
        idle(100);
        List<String> played = adResults("play");
        assertEquals(List.of("SYSTEM_INTERS"), played);
        // Finds the showing interstitial in the control's list to read the status it was given.
        AdBase shown = MaxAdBaseControl.getInstance().intersTypeList.stream().filter(a -> a.isShowing).findFirst().get();
        assertEquals(2, shown.status);
        // The close callback must not reach the script while the ad is still showing.
        assertFalse(toScript().contains("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }"));

        // Five seconds of looper time let the interstitial close on its own.
        idle(5000);
        assertEquals(played, adResults("hide"));
        assertTrue(toScript().contains("if(window.MARSDKHWAndroidIntersCallback){ window.MARSDKHWAndroidIntersCallback() }"));
        // 5 s of pacing follow an interstitial
        assertFalse(HelperInterface.getIntersFlag());
    }

    @Test
    public void twoInterstitialsShowNativeFirstAndSystemHalfASecondLater() {
        startMain();
        HelperInterface.showTwoInters();
        idle(0);
        // The native interstitial plays first.
        assertEquals(List.of("NATIVE_INTERS"), adResults("play"));
        // layout of the native one moves the clock by a frame or so
        idle(450);
        // At about 450 ms the system interstitial has not shown yet; it follows within the next
        // 100 ms.
        assertEquals(List.of("NATIVE_INTERS"), adResults("play"));
        idle(100);
        assertEquals(List.of("NATIVE_INTERS", "SYSTEM_INTERS"), adResults("play"));
    }

    @Test
    public void rewardedVideoRewardsThePlayer() throws Exception {
        startMain();
        assertTrue(HelperInterface.getVideoFlag());
        HelperInterface.showVideoData("{\"scene\":\"double_coins\"}");
        idle(1000);
        // the player taps the ad while it plays: it plays on to its reward
        Object rewarded = getField(VideoAd.class, MaxAdBaseControl.getInstance().getInst(AdInstTypeEnum.SYSTEM_VIDEO), "videoAd");
        ((MaxRewardedAdListener) getField(rewarded.getClass().getSuperclass(), rewarded, "listener"))
                .onAdClicked(new MaxAd("max-video-a", MaxAdFormat.REWARDED));
        idle(0);
        assertEquals(List.of("SYSTEM_VIDEO"), adResults("click"));
        assertEquals(List.of(), adResults("hide"));
        idle(4000);
        // After four more seconds the video ends, the script hears the reward callback with true,
        // and the hide is reported.
        assertTrue(toScript().contains("if(window.MARSDKHWAndroidRewardVideoCallback){ window.MARSDKHWAndroidRewardVideoCallback(true)}"));
        assertEquals(List.of("SYSTEM_VIDEO"), adResults("hide"));

        // the next video loads on the next tick and rewards a native listener too
        idle(5000);
        AdEventDTO[] result = new AdEventDTO[1];
        // The lambda keeps the last event the native listener receives, and that event must carry
        // the reward of 1.
        MARSDKAd.getInstance().showVideo(event -> result[0] = event);
        idle(5000);
        assertTrue(result[0].isReward);
        assertEquals(1, result[0].rewardAmount);
    }

    @Test
    public void splashShowsTheBestPayingReadyInterstitial() {
        startMain();
        MARSDKAd.getInstance().showSplash(null);
        idle(100);
        List<String> played = adResults("play");
        assertEquals(1, played.size());
        // The kind only has to start with SYSTEM_INTERS, so either SYSTEM_INTERS or
        // SYSTEM_INTERS_VIDEO passes: the splash picks among interstitials.
        assertTrue(played.get(0), played.get(0).startsWith("SYSTEM_INTERS"));
        // The splash is reported to YFDataAgent under the scene mar_in_out.
        assertTrue(logged("YFDataAgent", "\"scene\":\"mar_in_out\""));
    }

    @Test
    public void backToTheFrontShowsTheInOutAdOnceSwitchedOn() {
        ActivityController<MainActivity> main = launch(MainActivity.class);
        idle(1000);
        main.pause().stop().restart().resume();
        idle(100);
        // With the in-out switch still off, coming back to the front shows nothing.
        assertEquals(List.of(), adResults("play"));

        MARSDKAd.getInstance().getControl().setSwitchInOut(true);
        // Zero interval count and zero interval time let the very next return to the front show an
        // ad.
        MARSDKAd.getInstance().getControl().setInOutParams("{\"ad_type\":3,\"interval_times\":0,\"interval_time\":0}");
        main.pause().stop().restart().resume();
        idle(100);
        assertEquals(1, adResults("play").size());
        assertTrue(logged("YFDataAgent", "\"scene\":\"mar_in_out\""));
    }

    @Test
    public void adEventsReachEveryListener() {
        startMain();
        // Style 3 selects the interstitial video.
        MARSDKAd.getInstance().getControl().setIntersStyleOrder("3");
        HelperInterface.showInters();
        idle(5000);
        assertEquals(List.of("SYSTEM_INTERS_VIDEO"), adResults("play"));
        assertEquals(List.of("SYSTEM_INTERS_VIDEO"), adResults("hide"));
        assertTrue(logged("YFDataAgent", "\"ad_action\":\"revenue\""));
        assertTrue(logged("YFDataAgent", "\"ad_revenue_currency\":\"USD\""));
        assertTrue(logged("ThinkingAnalyticsSDK", "track inters {\"Channel\":\"googleplay\",\"ad_action\":\"play\""));
        assertTrue(logged("FirebaseAnalytics", "logEvent ad_impression {"));
        // Firebase receives the impression revenue as value=0.004.
        assertTrue(logged("FirebaseAnalytics", "value=0.004"));
    }

    @Test
    public void emptyUnitIdInAListFailsToLoad() {
        startMain();
        IntersAd ad = new IntersAd();
        // Splitting on ';' gives an empty first id followed by max-inters-c, so the first load
        // uses the empty id.
        ad.init(AdTypeEnum.INTERS, AdInstTypeEnum.SYSTEM_INTERS, ";max-inters-c".split(";"));
        ad.load();
        idle(0);
        // The empty id is reported as load_failed both to the script and to YFDataAgent.
        assertEquals(List.of("SYSTEM_INTERS"), adResults("load_failed"));
        assertTrue(logged("YFDataAgent", "\"ad_action\":\"load_failed\""));
        // the next id of the list loads
        ad.load();
        idle(0);
        // getFlag true means the second id loaded.
        assertTrue(ad.getFlag());
    }

    private static View shownView(MainActivity main, int id) {
        // Fails the test unless the view exists and is on screen, then returns it for a click.
        View view = main.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return view;
    }

    private static AdBase showKind(AdInstTypeEnum kind) {
        // Shows one kind directly, gives it 100 ms, and checks it is the only play result so far.
        AdBase ad = MaxAdBaseControl.getInstance().getInst(kind);
        ad.show(null);
        idle(100);
        assertEquals(List.of(kind.name()), adResults("play"));
        return ad;
    }

    @Test
    public void systemBannerShowsOnceAttachedReportsClicksAndHides() {
        MainActivity main = startMain();
        AdBase banner = showKind(AdInstTypeEnum.SYSTEM_BANNER);
        ArrayList<View> adViews = new ArrayList<>();
        // The MAX banner view is found by its text, which contains the unit id max-banner.
        main.getWindow().getDecorView().findViewsWithText(adViews, "Ad: max-banner", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, adViews.size());
        adViews.get(0).performClick();
        idle(0);
        assertEquals(List.of("SYSTEM_BANNER"), adResults("click"));
        // The banner's revenue reaches YFDataAgent with the plug name and the ad type in
        // lowercase.
        assertTrue(logged("YFDataAgent", "\"ad_action\":\"revenue\",\"ad_plug_name\":\"max_ad\",\"ad_type\":\"banner\""));
        banner.hide();
        assertEquals(List.of("SYSTEM_BANNER"), adResults("hide"));
        // Hiding takes the banner view off screen.
        assertFalse(adViews.get(0).isShown());
    }

    @Test
    public void nativeBannerBindsTheAdReportsClicksAndClosesFromItsButton() {
        MainActivity main = startMain();
        showKind(AdInstTypeEnum.NATIVE_BANNER);
        // The call-to-action button shows the bound text Install.
        assertEquals("Install", ((TextView) shownView(main, R.id.mar_native_banner_btn)).getText().toString());
        main.findViewById(R.id.mar_native_banner_btn).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_BANNER"), adResults("click"));
        shownView(main, R.id.mar_banner_close).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_BANNER"), adResults("hide"));
        // Closing removes the native banner layout, so the close button is gone from the activity.
        assertNull(main.findViewById(R.id.mar_banner_close));
    }

    @Test
    public void nativeBigShowsItsMediaAndClosesFromItsButton() {
        MainActivity main = startMain();
        showKind(AdInstTypeEnum.NATIVE_BIG);
        shownView(main, R.id.mar_media_content);
        shownView(main, R.id.mar_ad_click_btn).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_BIG"), adResults("click"));
        shownView(main, R.id.mar_ad_close).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_BIG"), adResults("hide"));
    }

    @Test
    public void nativeInterstitialBindsTheAdAndClosesFromItsSmallButton() {
        MainActivity main = startMain();
        showKind(AdInstTypeEnum.NATIVE_INTERS);
        assertEquals("Sponsored", ((TextView) shownView(main, R.id.mar_inters_title)).getText().toString());
        // The large close button stays gone; the small one is the one that closes this layout.
        assertEquals(View.GONE, main.findViewById(R.id.mar_inters_close).getVisibility());
        shownView(main, R.id.mar_inters_click_btn).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_INTERS"), adResults("click"));
        shownView(main, R.id.mar_inters_close_small).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_INTERS"), adResults("hide"));
    }

    @Test
    public void nativeTemplatesShowTheirAdAndClose() {
        MainActivity main = startMain();
        AdBase big = showKind(AdInstTypeEnum.NATIVE_TEMPLATE_BIG);
        // The template's container id is resolved by name through the activity's resources.
        View content = shownView(main, main.getResources().getIdentifier("native_template_big_content", "id", main.getPackageName()));
        // The MAX template view has been added inside the container.
        assertTrue(((ViewGroup) content).getChildCount() > 0);
        big.hide();
        assertFalse(content.isShown());
        assertEquals(List.of("NATIVE_TEMPLATE_BIG"), adResults("hide"));

        // Clearing the log drops the first template's results, so showKind's check of a single
        // play holds for the second.
        ShadowLog.clear();
        showKind(AdInstTypeEnum.NATIVE_TEMPLATE_INTERS);
        ViewGroup interContent = (ViewGroup) shownView(main, main.getResources().getIdentifier("native_template_inter_content", "id", main.getPackageName()));
        ((MaxNativeAdView) interContent.getChildAt(0)).getClickableViews().get(0).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_TEMPLATE_INTERS"), adResults("click"));
        shownView(main, main.getResources().getIdentifier("mar_native_template_inters_close", "id", main.getPackageName())).performClick();
        idle(0);
        assertEquals(List.of("NATIVE_TEMPLATE_INTERS"), adResults("hide"));
    }
}
