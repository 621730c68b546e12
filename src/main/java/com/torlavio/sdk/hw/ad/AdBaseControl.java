/*
 * Builds one ad instance for each configured kind of ad unit and sorts them into banner-like and
 * interstitial-like groups. It then picks which instance to show from its readiness flag, a
 * configured style order and its reported revenue. Instances come from genAd, which a subclass
 * must override, so initAd has to run after the ID arrays are filled. A shared IAdEvent listener
 * keeps one banner visible at a time and holds banners back while an interstitial is up. A
 * repeating timer ticks every instance and refreshes a non-system banner after thirty seconds.
 * Per-type status values are read once by the next show.
 */
package com.torlavio.sdk.hw.ad;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.enums.AdTypeEnum;
import com.torlavio.sdk.hw.listener.IAdShowStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings(value={"unchecked", "deprecation"})
public class AdBaseControl {

    protected static final String LOG_TAG = "MARSDK-HW-AdBaseControl";

    // Banner-like instances: system banner, native banner, native big, template big and template
    // banner; the listener and refresh logic only treat members of this list as banners.
    protected List<AdBase> bannerTypeList = new ArrayList<>();
    // Interstitial-like instances: system, native, system video and template interstitials; a
    // showing member blocks banners, and one hiding restores the remembered banner.
    protected List<AdBase> intersTypeList = new ArrayList<>();

    // Every created instance, including video and splash; this is the set that receives the shared
    // listener and the timer's ticks.
    protected List<AdBase> allAdList = new ArrayList<>();

    // Set by the listener when a banner instance asks to show, and cleared only by
    // smartHideBanner; while non-null, showBanner does nothing.
    protected AdBase bannerShowing = null;
    protected JSONObject bannerEventParams = null;
    protected JSONObject intersEventParams = null;
    protected JSONObject videoEventParams = null;
    // Status bits per AdTypeEnum ordinal, handed to the next show of that type and then reset to
    // 0, so 0 means no pending flags.
    protected int[] typeStatus = new int[AdTypeEnum.values().length];

    protected AdBase bannerAd;
    protected String[] bannerIdList;
    protected AdBase intersAd;
    protected String[] intersIdList;
    protected AdBase videoAd;
    protected String[] videoIdList;
    // Epoch milliseconds of the last banner onShow callback; while it is 0 the timer never
    // refreshes a banner.
    protected long bannerLastShowTime = 0L;
    protected AdTickCounter tickCounter;
    protected AdBase nativeIntersAd;
    protected String[] nativeIntersIdList;
    protected AdBase splashAd;
    protected String[] splashIdList;
    protected AdBase nativeBannerAd;
    protected String[] nativeBannerIdList;
    protected AdBase nativeBigAd;
    protected String[] nativeBigIdList;
    protected AdBase intersVideoAd;
    protected String[] intersVideoIdList;
    protected IAdShowStatusListener smartBannerResult;
    protected AdBase nativeTemplateBigAd;
    protected String[] nativeTemplateBigIdList;
    protected AdBase nativeTemplateIntersAd;
    protected String[] nativeTemplateIntersIdList;
    protected AdBase nativeTemplateBannerAd;
    protected String[] nativeTemplateBannerIdList;

    // True from the moment a video, splash or interstitial-video instance is allowed to show until
    // 2000 ms after a later hide callback.
    protected boolean isShowingNotCloseAd;
    protected IAdEvent listener;
    // Rotating position in the interstitial style order; advanced by each showInters call that
    // finds a ready interstitial.
    private int intersIndex = 0;

    public AdBaseControl() {
        for (int i = 0; i < typeStatus.length; i++) {
            typeStatus[i] = 0;
        }
    }

    // Swaps each position with a random one in place, so the caller's own array is reordered
    // before the instance receives it; arrays of length 0 or 1 are left as they are.
    private void shuffleIds(String[] adIds) {
        if (adIds.length <= 1) {
            return;
        }
        for (int i = 0; i < adIds.length; i++) {
            int j = new Random().nextInt(adIds.length);
            String temp = adIds[i];
            adIds[i] = adIds[j];
            adIds[j] = temp;
        }
    }

    // Returns null when genAd yields no instance for this kind, in which case init is never called
    // and the caller skips registration.
    private AdBase createAdWithType(AdTypeEnum adType, AdInstTypeEnum adInstType, String[] adIds) {
        AdBase adBase = genAd(adInstType);
        if (adBase == null) {
            return null;
        }
        adBase.init(adType, adInstType, adIds);
        return adBase;
    }

    // Creates a kind only when its ID array is non-empty. Calling this again appends a second set
    // of instances to the lists and starts another timer.
    public void initAd() {
        if (bannerIdList != null && bannerIdList.length > 0) {
            shuffleIds(bannerIdList);
            bannerAd = createAdWithType(AdTypeEnum.BANNER, AdInstTypeEnum.SYSTEM_BANNER, bannerIdList);
            if (bannerAd != null) {
                allAdList.add(bannerAd);
                bannerTypeList.add(bannerAd);
            }
        }
        if (nativeBannerIdList != null && nativeBannerIdList.length > 0) {
            shuffleIds(nativeBannerIdList);
            nativeBannerAd = createAdWithType(AdTypeEnum.BANNER, AdInstTypeEnum.NATIVE_BANNER, nativeBannerIdList);
            if (nativeBannerAd != null) {
                allAdList.add(nativeBannerAd);
                bannerTypeList.add(nativeBannerAd);
            }
        }
        if (nativeBigIdList != null && nativeBigIdList.length > 0) {
            shuffleIds(nativeBigIdList);
            nativeBigAd = createAdWithType(AdTypeEnum.BANNER, AdInstTypeEnum.NATIVE_BIG, nativeBigIdList);
            if (nativeBigAd != null) {
                allAdList.add(nativeBigAd);
                bannerTypeList.add(nativeBigAd);
            }
        }
        if (intersIdList != null && intersIdList.length > 0) {
            shuffleIds(intersIdList);
            intersAd = createAdWithType(AdTypeEnum.INTERS, AdInstTypeEnum.SYSTEM_INTERS, intersIdList);
            if (intersAd != null) {
                allAdList.add(intersAd);
                intersTypeList.add(intersAd);
            }
        }
        if (nativeIntersIdList != null && nativeIntersIdList.length > 0) {
            shuffleIds(nativeIntersIdList);
            nativeIntersAd = createAdWithType(AdTypeEnum.INTERS, AdInstTypeEnum.NATIVE_INTERS, nativeIntersIdList);
            if (nativeIntersAd != null) {
                allAdList.add(nativeIntersAd);
                intersTypeList.add(nativeIntersAd);
            }
        }
        if (intersVideoIdList != null && intersVideoIdList.length > 0) {
            shuffleIds(intersVideoIdList);
            intersVideoAd = createAdWithType(AdTypeEnum.INTERS, AdInstTypeEnum.SYSTEM_INTERS_VIDEO, intersVideoIdList);
            if (intersVideoAd != null) {
                allAdList.add(intersVideoAd);
                intersTypeList.add(intersVideoAd);
            }
        }
        // Video and splash go only into allAdList, so the banner and interstitial rules in the
        // listener never apply to them.
        if (videoIdList != null && videoIdList.length > 0) {
            shuffleIds(videoIdList);
            videoAd = createAdWithType(AdTypeEnum.VIDEO, AdInstTypeEnum.SYSTEM_VIDEO, videoIdList);
            if (videoAd != null) {
                allAdList.add(videoAd);
            }
        }
        if (splashIdList != null && splashIdList.length > 0) {
            shuffleIds(splashIdList);
            splashAd = createAdWithType(AdTypeEnum.SPLASH, AdInstTypeEnum.SYSTEM_SPLASH, splashIdList);
            if (splashAd != null) {
                allAdList.add(splashAd);
            }
        }
        if (nativeTemplateBigIdList != null && nativeTemplateBigIdList.length > 0) {
            shuffleIds(nativeTemplateBigIdList);
            nativeTemplateBigAd = createAdWithType(AdTypeEnum.BANNER, AdInstTypeEnum.NATIVE_TEMPLATE_BIG, nativeTemplateBigIdList);
            if (nativeTemplateBigAd != null) {
                allAdList.add(nativeTemplateBigAd);
                bannerTypeList.add(nativeTemplateBigAd);
            }
        }
        if (nativeTemplateIntersIdList != null && nativeTemplateIntersIdList.length > 0) {
            shuffleIds(nativeTemplateIntersIdList);
            nativeTemplateIntersAd = createAdWithType(AdTypeEnum.INTERS, AdInstTypeEnum.NATIVE_TEMPLATE_INTERS, nativeTemplateIntersIdList);
            if (nativeTemplateIntersAd != null) {
                allAdList.add(nativeTemplateIntersAd);
                intersTypeList.add(nativeTemplateIntersAd);
            }
        }
        if (nativeTemplateBannerIdList != null && nativeTemplateBannerIdList.length > 0) {
            shuffleIds(nativeTemplateBannerIdList);
            nativeTemplateBannerAd = createAdWithType(AdTypeEnum.BANNER, AdInstTypeEnum.NATIVE_TEMPLATE_BANNER, nativeTemplateBannerIdList);
            if (nativeTemplateBannerAd != null) {
                allAdList.add(nativeTemplateBannerAd);
                bannerTypeList.add(nativeTemplateBannerAd);
            }
        }

        // One listener shared by all instances; the boolean results of show and hide are returned
        // to the instance that asked.
        listener = new IAdEvent() {
            @Override
            public boolean show(AdBase adBase) {
                // The banner is recorded as showing even when it is then refused because an
                // interstitial is on screen. The other banners are hidden only if it is allowed.
                if (bannerTypeList.contains(adBase)) {
                    bannerShowing = adBase;
                    for (AdBase showInters : intersTypeList) {
                        if (showInters.isShowing) {
                            return false;
                        }
                    }
                    for (AdBase adBanner : bannerTypeList) {
                        if (adBanner != adBase) {
                            adBanner.hide();
                        }
                    }
                }
                // Marks that an ad which must not be interrupted is up; the flag is cleared by the
                // delayed task in hide.
                if (adBase == videoAd || adBase == splashAd || adBase == intersVideoAd) {
                    isShowingNotCloseAd = true;
                }
                return true;
            }

            @Override
            public boolean hide(AdBase adBase) {
                // Any hide except the system banner clears the flag after 2000 ms. The no-argument
                // Handler binds to the calling thread's Looper, so this must run on a thread that
                // has one.
                if (adBase != bannerAd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowingNotCloseAd = false;
                        }
                    }, 2000);
                }
                return true;
            }

            @Override
            public void onShow(AdBase adBase, boolean isSuccess, AdEventDTO adEventDTO) {
                // Records the time for any banner callback, whether or not isSuccess is true; the
                // timer measures refreshes from this value.
                if (bannerTypeList.contains(adBase)) {
                    bannerLastShowTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onHide(AdBase adBase) {
                // When an interstitial closes, the remembered banner is shown again, with no
                // result listener.
                if (intersTypeList.contains(adBase)) {
                    if (bannerShowing != null) {
                        bannerShowing.show(null);
                    }
                }
            }
        };

        for (AdBase ab : allAdList) {
            ab.setAdEvent(listener);
        }

        // 999999999 ms is roughly 11.6 days, ticking every 5000 ms; onFinish starts a new counter,
        // so ticking never stops.
        tickCounter = new AdTickCounter(999999999L, 5000L);
        tickCounter.start();
    }

    // Empty hook with no body at this level.
    protected void inoutJudge() {

    }

    // True when at least one interstitial instance reports ready; an empty list gives false.
    public boolean getIntersFlag() {
        for (AdBase ab: intersTypeList) {
            if (ab != null && ab.getFlag()) {
                return true;
            }
        }
        return false;
    }

    // Uses the control's style order first. For example, "1,2" with intersIndex 3 takes
    // styleList[3 % 2] = "2", which is NATIVE_INTERS. An unknown code, a missing control or a
    // not-ready kind falls back to the ready instance with the highest revenue.
    public void showInters(IAdShowStatusListener result) {
        // Checked first, so intersIndex does not advance when nothing is ready.
        if (!getIntersFlag()) {
            if (result != null) {
                result.onError();
            }
            return;
        }

        if (intersTypeList == null || intersTypeList.size() == 0) {
            if (result != null) {
                result.onError();
            }
            return;
        } else {
            AdBase adbase = null;

            MARSDKAdControl  adcontrol =  MARSDKAd.getInstance().getControl();
            if (adcontrol != null) {
                String intersStyle = adcontrol.getIntersStyleOrder();
                Log.d(LOG_TAG,"showInters IntersStyleOrder:"+intersStyle);
                // A null or empty style order skips the style lookup, leaving adbase null so the
                // revenue fallback below decides.
                if (intersStyle!=null && !intersStyle.equals("")) {
                    String[] styleList = intersStyle.split(",");
                    Log.d(LOG_TAG,"showInters intersIndex:"+intersIndex);
                    if (styleList.length > 0) {
                        String styleType =  styleList[intersIndex % styleList.length];
                        switch (styleType) {
                            case "1":
                                adbase = findReadyInters(AdInstTypeEnum.SYSTEM_INTERS);
                                break;
                            case "2":
                                adbase = findReadyInters(AdInstTypeEnum.NATIVE_INTERS);
                                break;
                            case "3":
                                adbase = findReadyInters(AdInstTypeEnum.SYSTEM_INTERS_VIDEO);
                                break;
                            case "4":
                                adbase = findReadyInters(AdInstTypeEnum.NATIVE_TEMPLATE_INTERS);
                                break;
                        }
                    }
                }
            }
            // Advances even when the style lookup fails and the fallback picks the ad, so the next
            // call moves to the next style code.
            intersIndex++;

            if (adbase == null) {
                List<AdBase> showInters = new ArrayList<>();
                for (AdBase ab: intersTypeList) {
                    if (ab != null && ab.getFlag()) {
                        showInters.add(ab);
                    }
                }

                if (showInters.size() == 0) {
                    if (result != null) {
                        result.onError();
                    }
                    return;
                }

                // Orders the candidates by revenue, highest first; the first element is then
                // shown.
                Collections.sort(showInters, new Comparator<AdBase>() {
                    @Override
                    public int compare(AdBase o1, AdBase o2) {
                        return (o1.getRevenue()) > (o2.getRevenue()) ? -1 : 1;
                    }
                });

                adbase = showInters.get(0);
                Log.d(LOG_TAG,"showInters Collections");
            }
            // Event params and pending INTERS status are handed over just before show, and the
            // status slot is reset to 0.
            adbase.setEventParams(intersEventParams);
            adbase.setStatus(getAndResetStatus(AdTypeEnum.INTERS));
            adbase.show(result);
        }

    }

    // Only the first instance of the given type is considered.
    private AdBase findReadyInters(AdInstTypeEnum adType) {

        for (AdBase ab: intersTypeList) {
            if (ab != null && ab.adInstType == adType) {
                if (ab.getFlag()){
                    return ab;
                }
                break;
            }
        }
        return null;
    }


    // Adds the instance only when the global control enables that kind. getInst can return null
    // here; later filters skip null entries.
    private void checkAddInstList(List<AdBase> ls, AdInstTypeEnum inst) {
        if (MARSDKAd.getInstance().getControl().checkInstEnable(inst)) {
            ls.add(getInst(inst));
        }
    }


    // Shows every ready system and native interstitial together. The native one shows at once, and
    // the system one is posted 500 ms later when both are ready, or with 0 ms when it is alone.
    // Because the posted task always runs after the synchronous native show, the native one takes
    // the pending INTERS status and the system one reads whatever is set by then, usually 0. Both
    // share the same result listener.
    public void showTwoInters(IAdShowStatusListener result) {
        if (intersTypeList == null || intersTypeList.size() == 0) {
            if (result != null) {
                result.onError();
            }
            return;
        }

        List<AdBase> showInters = new ArrayList<>();
        for (AdBase ab: intersTypeList) {
            if (ab != null && ab.adInstType == AdInstTypeEnum.SYSTEM_INTERS && ab.getFlag()) {
                showInters.add(ab);
            }
            if (ab != null && ab.adInstType == AdInstTypeEnum.NATIVE_INTERS && ab.getFlag()) {
                showInters.add(ab);
            }
        }
        if (showInters.size() == 0){
            if (result != null) {
                result.onError();
            }
            return;
        }

        for (AdBase ab: showInters) {
            if (ab.adInstType == AdInstTypeEnum.NATIVE_INTERS){
                ab.setEventParams(intersEventParams);
                ab.setStatus(getAndResetStatus(AdTypeEnum.INTERS));
                ab.show(result);
            }

            if (ab.adInstType == AdInstTypeEnum.SYSTEM_INTERS){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ab.setEventParams(intersEventParams);
                        ab.setStatus(getAndResetStatus(AdTypeEnum.INTERS));
                        ab.show(result);
                    }
                }, showInters.size() > 1 ? 500 : 0);
            }
        }
    }

    public void showBanner(IAdShowStatusListener result) {
        // A banner is already up, so the pending banner status is dropped and no new banner is
        // shown.
        if (bannerShowing != null) {
            getAndResetStatus(AdTypeEnum.BANNER);
            return;
        }
        ArrayList<AdBase> showBanners = new ArrayList<>();
        // Read without reset here; smartShowBanner consumes it later through getAndResetStatus.
        int status = getStatus(AdTypeEnum.BANNER);

        checkAddInstList(showBanners, AdInstTypeEnum.SYSTEM_BANNER);
        checkAddInstList(showBanners, AdInstTypeEnum.NATIVE_BANNER);

        checkAddInstList(showBanners, AdInstTypeEnum.NATIVE_TEMPLATE_BANNER);

        // Big native kinds join the candidates only when the status carries the big-enable bit;
        // for example status 0 offers only the three ordinary banner kinds.
        if ((status & MARSDKAdCode.BANNER_STATE_BIG_ENABLE) > 0) {
            checkAddInstList(showBanners, AdInstTypeEnum.NATIVE_BIG);
            checkAddInstList(showBanners, AdInstTypeEnum.NATIVE_TEMPLATE_BIG);
        }
        smartShowBanner(showBanners, result);
    }

    // Keeps the result listener in smartBannerResult and shows the ready candidate with the
    // highest revenue. If none is ready, the first non-null candidate is shown anyway, so a
    // not-ready banner may be asked to show.
    private void smartShowBanner(List<AdBase> ls, IAdShowStatusListener result) {
        smartBannerResult = result;
        List<AdBase> showBanner = new ArrayList<>();

        for (AdBase ab: ls) {
            if (ab != null && ab.getFlag()) {
                showBanner.add(ab);
            }
        }
        Collections.sort(showBanner, new Comparator<AdBase>() {
            @Override
            public int compare(AdBase o1, AdBase o2) {
                return (o1.getRevenue()) > (o2.getRevenue()) ? -1 : 1;
            }
        });

        AdBase adbase = null;
        if (showBanner.size() <= 0) {
            for (AdBase ab: ls) {
                if (ab != null) {
                    adbase = ab;
                    break;
                }
            }
        } else {
            adbase = showBanner.get(0);
        }

        if (adbase != null) {
            adbase.setEventParams(bannerEventParams);
            adbase.setStatus(getAndResetStatus(AdTypeEnum.BANNER));
            adbase.show(smartBannerResult);
        }
    }

    // Clearing bannerShowing is what lets the next showBanner call pick a banner again.
    private void smartHideBanner() {
        if (bannerShowing != null) {
            bannerShowing.hide();
            bannerShowing = null;
        }
    }

    public void hideBanner() {
        smartHideBanner();
    }

    public boolean getVideoFlag() {
        return videoAd != null && videoAd.getFlag();
    }

    // When no video is ready, the listener receives onResult with null rather than onError.
    public void showVideo(IAdShowStatusListener result) {
        if (getVideoFlag()) {
            videoAd.setEventParams(videoEventParams);
            videoAd.setStatus(getAndResetStatus(AdTypeEnum.VIDEO));
            videoAd.show(result);
        } else if (result != null) {
            result.onResult(null );
        }
    }

    public void showSplash(IAdShowStatusListener result) {
        smartShowSplash(result);
    }

    // Lets ready interstitials and a ready splash compete on revenue and shows the highest earner.
    // Each ready interstitial first gets event params with scene "mar_in_out" set through
    // MARSDKAd. The winner always gets intersEventParams and the SPLASH status slot, even when it
    // is an interstitial.
    public void smartShowSplash(IAdShowStatusListener result) {
        if (!getSplashFlag() && !getIntersFlag()) {
            if (result != null) {
                result.onError();
            }
            Log.e(LOG_TAG, "result: onError");
            return;
        }

        List<AdBase> adList = new ArrayList<>();
        for (AdBase ab: intersTypeList) {
            if (ab != null && ab.getFlag()) {
                JSONObject param = new JSONObject();
                try {
                    param.put("scene","mar_in_out");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MARSDKAd.getInstance().setAdEventParams(ab.adType, param);
                adList.add(ab);
                Log.d(LOG_TAG,ab+" getRevenue: "+ ab.getRevenue());
            }
        }

        if (splashAd != null && splashAd.getFlag()) {
            adList.add(splashAd);
            Log.d(LOG_TAG,splashAd +"getRevenue: "+ splashAd.getRevenue());
        }

        // Reached only if no candidate was collected even though a flag passed the first check,
        // which sends onError again.
        if (adList.size() == 0) {
            if (result != null) {
                result.onError();
            }
            return;
        }

        Collections.sort(adList, new Comparator<AdBase>() {
            @Override
            public int compare(AdBase o1, AdBase o2) {
                return (o1.getRevenue()) > (o2.getRevenue()) ? -1 : 1;
            }
        });

        AdBase adbase = adList.get(0);
        adbase.setEventParams(intersEventParams);
        adbase.setStatus(getAndResetStatus(AdTypeEnum.SPLASH));
        adbase.show(result);
    }

    // Only called from the timer with bannerShowing non-null. It hides the current banner, ticks
    // each banner instance and puts back the old banner's status so the big-enable bit survives.
    // It then runs showBanner with the old banner's listener, so a higher-revenue banner may
    // replace it.
    private void refreshBanner() {
        Log.d(LOG_TAG, "banner refresh");
        AdBase showBanner = bannerShowing;
        hideBanner();
        bannerTypeList.forEach(adBase -> {
            if (adBase != null) {
                adBase.tick();
            }
        });
        typeStatus[AdTypeEnum.BANNER.ordinal()] = showBanner.status;
        showBanner(showBanner.adShowStatusListener);
    }

    public boolean getSplashFlag() {
        return splashAd != null && splashAd.getFlag();
    }

    // Stores params for BANNER, INTERS and VIDEO only; SPLASH and any other type are ignored.
    public void setAdEvent(AdTypeEnum adType, JSONObject params) {
        switch (adType) {
            case BANNER:
                bannerEventParams = params;
                return;
            case INTERS:
                intersEventParams = params;
                return;
            case VIDEO:
                videoEventParams = params;
                return;
            default:
                return;
        }
    }

    // Maps an instance kind to its field; kinds that were not configured, or whose genAd returned
    // null, give null.
    public AdBase getInst(AdInstTypeEnum inst) {
        switch (inst) {
            case SYSTEM_BANNER:
                return bannerAd;
            case SYSTEM_INTERS:
                return intersAd;
            case SYSTEM_VIDEO:
                return videoAd;
            case SYSTEM_INTERS_VIDEO:
                return intersVideoAd;
            case NATIVE_BANNER:
                return nativeBannerAd;
            case NATIVE_BIG:
                return nativeBigAd;
            case NATIVE_INTERS:
                return nativeIntersAd;
            case NATIVE_TEMPLATE_BIG:
                return nativeTemplateBigAd;
            case SYSTEM_SPLASH:
                return splashAd;
            case NATIVE_TEMPLATE_INTERS:
                return nativeTemplateIntersAd;
            case NATIVE_TEMPLATE_BANNER:
                return nativeTemplateBannerAd;
            default:
                return null;
        }
    }

    // Types other than these four do nothing and no listener is called.
    public void show(AdTypeEnum adType, IAdShowStatusListener result) {
        switch (adType) {
            case BANNER:
                showBanner(result);
                break;
            case INTERS:
                showInters(result);
                break;
            case VIDEO:
                showVideo(result);
                break;
            case SPLASH:
                showSplash(result);
                break;
        }
    }

    // Only banners can be hidden from outside; interstitials, video and splash close through their
    // own instance.
    public void hide(AdTypeEnum adType) {
        switch (adType) {
            case BANNER:
                hideBanner();
                break;
        }
    }

    // BANNER always reports true, as smartShowBanner can fall back to a not-ready instance.
    public boolean getFlag(AdTypeEnum adType) {
        switch (adType) {
            case BANNER:
                return true;
            case INTERS:
                return getIntersFlag();
            case VIDEO:
                return getVideoFlag();
            case SPLASH:
                return getSplashFlag();
        }
        return false;
    }

    // Read-once: after setStatus(BANNER, 3), the first call returns 3 and a second call returns 0.
    public int getAndResetStatus(AdTypeEnum adType) {
        int s = typeStatus[adType.ordinal()];
        typeStatus[adType.ordinal()] = 0;
        return s;
    }

    public int getStatus(AdTypeEnum adType) {
        return typeStatus[adType.ordinal()];
    }

    public void setStatus(AdTypeEnum adType, int s) {
        typeStatus[adType.ordinal()] = s;
    }

    // Drives periodic ticking and banner refresh; runs on the thread whose Looper created it.
    class AdTickCounter extends CountDownTimer {

        public AdTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Every instance is ticked before the refresh check, every 5000 ms.
            allAdList.forEach(adBase -> adBase.tick());
            // No refresh while the system banner is up, before any banner has shown, or when
            // nothing is shown.
            if (bannerShowing == bannerAd || bannerLastShowTime <= 0 || bannerShowing == null) {
                 return;
            }
            long currentTime = System.currentTimeMillis();
            // A banner shown at 10000 ms is refreshed on the first tick at or after 40000 ms; abs
            // also triggers the refresh when the clock has moved back by 30 s.
            if (Math.abs(currentTime - bannerLastShowTime) >= 30000) {
                bannerLastShowTime = currentTime;
                refreshBanner();
            }
        }

        @Override
        public void onFinish() {
            // Starts a fresh counter with the same span and interval, so ticking continues
            // indefinitely.
            tickCounter = new AdTickCounter(999999999L, 5000L);
            tickCounter.start();
        }
    }

    // Returns null at this level, so initAd creates no instances unless a subclass overrides this.
    protected AdBase genAd(AdInstTypeEnum inst) {
        return null;
    }
}
