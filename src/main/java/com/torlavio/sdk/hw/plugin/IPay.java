/*
 * Payment plugin contract: start a purchase, query product info for a list, set the result
 * callback, and run compensation.
 */
package com.torlavio.sdk.hw.plugin;

import com.torlavio.sdk.hw.pay.MARSDKPay;
import com.torlavio.sdk.hw.pay.PayParams;

import java.util.List;

public interface IPay {

    void pay(PayParams payParams);

    void getProductInfo(List<PayParams> products);

    void setPayCallback(MARSDKPay.PayCallback payCallback);

    void compensate();
}
