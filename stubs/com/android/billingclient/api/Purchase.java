// Stand-in for Google Play Billing (a billing service that is not rebuilt; it answers unpaid): only what the project calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productId;
    final String productType;
    final String purchaseToken;
    private final int purchaseState;
    /**
     * Changed in place by this stub's acknowledgePurchase; a real Purchase is a fixed snapshot
     * that shows acknowledgement only in a later query.
     */
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{productId=" + productId + ", purchaseToken=" + purchaseToken + ", purchaseState=" + purchaseState + "}";
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
