/*
 * Receives a single AdEventDTO as the result of a video ad.
 */
package com.torlavio.sdk.hw.listener;

import com.torlavio.sdk.hw.dto.AdEventDTO;

public interface IVideoResultListener {
    void result(AdEventDTO event);
}
