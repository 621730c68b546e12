// Stand-in for Google Play Billing (a billing service that is not rebuilt; it answers unpaid): only what the project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
