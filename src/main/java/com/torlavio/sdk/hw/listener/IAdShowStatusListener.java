/*
 * Callbacks for an ad display; onHide and onError carry no AdEventDTO, unlike the others.
 */
package com.torlavio.sdk.hw.listener;

import com.torlavio.sdk.hw.dto.AdEventDTO;

public interface IAdShowStatusListener {
    void onResult(AdEventDTO event);

    void onShow(AdEventDTO event);

    void onHide();

    void onError();

    void onClick(AdEventDTO event);
}
