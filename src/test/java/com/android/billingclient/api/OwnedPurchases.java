package com.android.billingclient.api;

/**
 * Test code alone may make the billing stand-in answer paid: it puts an owned purchase in place.
 */
public final class OwnedPurchases {

    public static void put(String productId, String purchaseToken) {
        BillingClient.owned.add(new Purchase(productId, BillingClient.ProductType.INAPP, purchaseToken, Purchase.PurchaseState.PURCHASED));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
