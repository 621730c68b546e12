package com.torlavio.sdk.hw.ad;

import com.torlavio.sdk.hw.dto.AdEventDTO;
import com.torlavio.sdk.hw.enums.AdInstTypeEnum;
import com.torlavio.sdk.hw.listener.IAdShowStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad placement whose network answers when the test says so. It records what AdBase asks of it.
 */
class FakeAd extends AdBase {
    final List<String> calls = new ArrayList<>();

    @Override
    protected void doLoad(String adId) {
        calls.add("load " + adId);
    }

    @Override
    protected void doShow() {
        calls.add("show");
        onShow(true, new AdEventDTO());
    }

    @Override
    protected void doHide() {
        calls.add("hide");
        onHide();
    }

    void loaded(double revenue) {
        AdEventDTO dto = new AdEventDTO();
        dto.revenue = revenue;
        onLoad(true, dto);
    }

    void failed() {
        onLoad(false, new AdEventDTO());
    }

    /**
     * Loads it (unless a tick already did) and lets the network answer.
     */
    FakeAd ready(double revenue) {
        load();
        loaded(revenue);
        return this;
    }

    static class FakeControl extends AdBaseControl {
        @Override
        protected AdBase genAd(AdInstTypeEnum inst) {
            return new FakeAd();
        }
    }

    /**
     * Records what a show's listener is told.
     */
    static class Recorder implements IAdShowStatusListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onResult(AdEventDTO event) {
            heard.add("result");
        }

        @Override
        public void onShow(AdEventDTO event) {
            heard.add("show");
        }

        @Override
        public void onHide() {
            heard.add("hide");
        }

        @Override
        public void onError() {
            heard.add("error");
        }

        @Override
        public void onClick(AdEventDTO event) {
            heard.add("click");
        }
    }
}
