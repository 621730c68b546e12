// Stand-in for Google Play Billing (a billing service that is not rebuilt; it answers unpaid): only what the project calls.
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * A catalogue entry; one-time offer details exist for in-app products only.
 */
public class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + json + "}";
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
