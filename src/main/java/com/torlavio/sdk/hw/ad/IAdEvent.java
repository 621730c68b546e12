/*
 * Callbacks an ad instance uses to request and report its show and hide.
 */
package com.torlavio.sdk.hw.ad;

import com.torlavio.sdk.hw.dto.AdEventDTO;

public interface IAdEvent {
    boolean show(AdBase adBase);

    boolean hide(AdBase adBase);

    void onShow(AdBase adBase, boolean result, AdEventDTO dto);

    void onHide(AdBase adBase);
}
