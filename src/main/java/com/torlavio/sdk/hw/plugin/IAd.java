/*
 * Exposes the AdBaseControl that an ad plugin works through.
 */
package com.torlavio.sdk.hw.plugin;

import com.torlavio.sdk.hw.ad.AdBaseControl;

public interface IAd {
    AdBaseControl getCtrl();
}
