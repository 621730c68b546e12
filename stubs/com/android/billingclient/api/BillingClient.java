// Stand-in for Google Play Billing (a billing service that is not rebuilt; it answers unpaid): only what the project calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Products come from catalogue.json beside this class. Every purchase flow ends unpaid (the user
 * cancelled) and nothing is owned: only test code puts a purchase in {@link #owned}.
 */
public class BillingClient {
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK on the next main-looper turn without connecting to anything, so
     * onBillingServiceDisconnected is never called; the real client binds to the Play Store
     * service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "set up")));
    }

    /**
     * Answers OK with the details of the requested products that the catalogue holds.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        JSONArray catalogue = catalogue();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.optJSONObject(i);
                if (item.optString("productId").equals(product.productId) && item.optString("type").equals(product.productType)) {
                    found.add(new ProductDetails(item));
                }
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * The flow starts, and then the purchase is not made.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not made"), null));
        return new BillingResult(BillingResponseCode.OK, "billing flow started");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        owned.remove(purchase);
        main.post(() -> consumeListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        main.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) purchases.add(purchase);
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        // Always answers with an empty history, unlike the real client, which returns the user's
        // past purchases.
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    private static Purchase ownedPurchase(String token) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.purchaseToken.equals(token)) return purchase;
            }
        }
        return null;
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    private static JSONArray catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONArray(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
