/*
 * Adds Google Play in-app billing to the SDK by registering an IPay implementation with MARSDKPay
 * when the activity is created. It also builds and connects a BillingClient and, once compensation
 * is requested, re-checks owned purchases on every resume. A pay request runs through several
 * asynchronous steps: store the request, query its product details, launch the billing flow,
 * receive the purchase update, consume the purchase, and report through the pay callback. The
 * fields payParams, payCallback and isCompensate are shared between these steps and are read at
 * callback time, so each callback sees whatever request was stored most recently.
 */
package com.torlavio.sdk.googleplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.listener.IActivity;
import com.torlavio.sdk.hw.pay.MARSDKPay;
import com.torlavio.sdk.hw.pay.PayParams;
import com.torlavio.sdk.hw.plugin.IPay;
import com.torlavio.sdk.hw.plugin.IPlug;

import java.util.ArrayList;
import java.util.List;

public class MarGpPay implements IPlug {

    /**
     * Log tag used by every log call in this class.
     */
    public String TAG = "MARSDK_MarGpPay";
    private BillingClient billingClient;

    /**
     * The pay request in progress, replaced by each pay() call. Only one request is tracked at a
     * time, and the purchase, cancel and consume callbacks all report against the value held when
     * they fire.
     */
    private PayParams payParams;

    /**
     * Stays null until MARSDKPay calls setPayCallback, and most report sites check for null before
     * calling it.
     */
    private MARSDKPay.PayCallback payCallback;

    /**
     * Set to true by compensate() and never reset in this class, so from then on every resume
     * queries owned purchases again.
     */
    private boolean isCompensate = false;

    /**
     * Delay in seconds before the next reconnect attempt. It doubles on each retry and is never
     * reset after a successful connection.
     */
    private int reconnectDelay = 1;

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    /**
     * The IPay implementation is registered before init() builds the billing client, and the
     * resume listener is added after it.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

        // Bridges MARSDKPay requests onto this instance's shared fields and billing methods.
        MARSDKPay.getInstance().addPayPlug(new IPay() {
            @Override
            public void setPayCallback(MARSDKPay.PayCallback payCallback) {
                MarGpPay.this.payCallback = payCallback;
            }

            @Override
            public void pay(PayParams payParams) {
                Log.d(TAG, "addPayPlug pay " + payParams.toString());
                // The request must be stored before querying, because the asynchronous product and
                // purchase callbacks read this field rather than taking it as an argument.
                MarGpPay.this.payParams = payParams;

                QueryProduct();
            }

            @Override
            public void getProductInfo(List<PayParams> payParamsList) {
                // Price lookup only: the parameters are filled in place and returned through
                // onPayParamList, and no billing flow is started.
                QueryProductList(payParamsList);
            }

            @Override
            public void compensate(){
                // Setting the flag makes every later resume repeat the owned-purchase query, in
                // addition to this immediate query.
                isCompensate = true;
                queryPurchasesAsync();
            }
        });

        init();

        MARSDK.getInstance().addActivityListener(new IActivity() {
            @Override
            public void onActivityResume() {
                // Purchases left unconsumed, for example when the app stopped before the consume
                // finished, get another chance to be consumed and reported each time the activity
                // resumes.
                if (isCompensate){
                    queryPurchasesAsync();
                }
            }
        });
    }

    private void init() {
        // The listener given here receives the outcome of every launched billing flow, which is
        // the only path by which a normal pay request succeeds or fails.
        billingClient = BillingClient.newBuilder(MARSDK.getInstance().getContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                        // A successful update does not report success directly. Each purchase goes
                        // through handlePurchase, which calls back only after the consume
                        // succeeds.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {

                            Log.d(TAG, "onPurchasesUpdated 支付成功" + billingResult.toString());
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.

                            Log.d(TAG, "onPurchasesUpdated 支付取消");
                            // Cancellation and every other error code report the same false result
                            // with the currently stored request.
                            if (payCallback != null){
                                payCallback.onResult(false, payParams);
                            }
                        } else {
                            // Handle any other error codes.

                            Log.d(TAG, "onPurchasesUpdated 支付失败");
                            if (payCallback != null){
                                payCallback.onResult(false, payParams);
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        startConnection();
    }


    /**
     * Does nothing if the client has not been built. The setup result is only logged and no
     * readiness flag is kept, so later queries are sent to the client whatever its connection
     * state.
     */
    private void startConnection() {
        if (billingClient != null){
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "onBillingSetupFinished " + billingResult.toString());
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    // Retry with a doubling delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delay doubles before reconnecting. Repeated disconnects post
                            // retries after 1 s, then 2 s, then 4 s, then 8 s, because the posted
                            // delay is read before this line runs.
                            reconnectDelay += reconnectDelay;
                            startConnection();
                        }
                    }, reconnectDelay*1000);
                }
            });
        }

    }

    private void QueryProductList(List<PayParams> payParamsList) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (PayParams payParams : payParamsList){
            // A productType of 0 maps to INAPP and any other value maps to SUBS. For example, 1 or
            // 2 both query a subscription.
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(payParams.getProductType() == 0
                            ? BillingClient.ProductType.INAPP
                            : BillingClient.ProductType.SUBS)
                    .setProductId(payParams.getProductId())
                    .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The callback is sent only when the result is OK and the list is non-empty. Otherwise
        // nothing at all is reported back for this lookup.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Log.d(TAG, "onProductDetailsResponse 查询成功列表" + billingResult.toString());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && productDetailsList.size() > 0) {
                    // Process the result.
                    for (ProductDetails details : productDetailsList) {
                        Log.d(TAG, "onProductDetailsResponse 查询成功列表list" + details.toString());

                        // Each returned detail is matched by product id against every request.
                        // Requests that share an id all receive the same values, and a request
                        // with no match keeps whatever GgProduct it had.
                        for (PayParams params : payParamsList){
                            if (params.productId.equals(details.getProductId())){
                                PayParams.GgProduct ggProduct = new PayParams.GgProduct();
                                ggProduct.setProductId(details.getProductId());
                                ggProduct.setProductType(details.getProductType());
                                ggProduct.setTitle(details.getTitle());
                                ggProduct.setName(details.getName());
                                ggProduct.setDescription(details.getDescription());

                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                                // Only one-time offers carry price data, so subscription products
                                // are passed back without price, formatted price or currency.
                                if (oneTimePurchaseOfferDetails != null){

                                    ggProduct.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                    ggProduct.setFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                                    ggProduct.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                }
                                // The full details text is kept alongside the extracted fields.
                                ggProduct.setGgdata(details.toString());


                                params.setGgProduct(ggProduct);
                            }
                        }
                    }

                    if (payCallback != null){
                        payCallback.onPayParamList(payParamsList);
                    }
                }
            }
        });
    }

    private void QueryProduct() {
        // With no stored request, failure is reported at once and no query is made.
        if (payParams == null){
            payCallback.onResult(false, payParams);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductType(payParams.getProductType() == 0
                        ? BillingClient.ProductType.INAPP
                        : BillingClient.ProductType.SUBS)
                .setProductId(payParams.getProductId())
                .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Log.d(TAG, "onProductDetailsResponse " + billingResult.toString() + "==");

                // Only the first returned detail is used, matching the single product that was
                // requested.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && productDetailsList.size() > 0) {
                    // Process the result.
                    Log.d(TAG, "onProductDetailsResponse one list " + productDetailsList.get(0).toString());

                    ProductDetails details = productDetailsList.get(0);
                    if (details != null) {
                        PayParams.GgProduct ggProduct = new PayParams.GgProduct();
                        ggProduct.setProductId(details.getProductId());
                        ggProduct.setProductType(details.getProductType());
                        ggProduct.setTitle(details.getTitle());
                        ggProduct.setName(details.getName());
                        ggProduct.setDescription(details.getDescription());

                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails != null){

                            ggProduct.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                            ggProduct.setFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                            ggProduct.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        }
                        ggProduct.setGgdata(details.toString());

                        // The field is read again here because a newer pay() call may have
                        // replaced it while the query was running.
                        if (payParams != null){
                            payParams.setGgProduct(ggProduct);
                        }
                    }

                    // The billing flow is launched even if the first detail was null, since
                    // PayBilling reads the same list element.
                    PayBilling(productDetailsList);

                } else {
                    // A failed or empty lookup ends the request here with a false result, and no
                    // billing flow is started.
                    if (payCallback != null){
                        payCallback.onResult(false, payParams);
                    }
                }
            }
        });
    }


    /**
     * Builds a flow for the first product only. The launch result is only logged, so a launch
     * failure does not reach payCallback here; the purchase outcome arrives through the
     * PurchasesUpdatedListener.
     */
    private void PayBilling(List<ProductDetails> productDetailsList){

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(productDetailsList.get(0))
                .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(MARSDK.getInstance().getActivity(), billingFlowParams);

        Log.d(TAG, "PayBilling " + billingResult.toString());

    }

    /**
     * Every purchased item is consumed, so both new and compensated purchases are treated as
     * consumable. Success is reported only after the consume succeeds.
     */
    private void handlePurchase(Purchase purchase){
        // Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.
        Log.d(TAG, "handlePurchase " + purchase.toString());

        // Pending and unspecified states are skipped without a callback, which leaves them for a
        // later purchase query.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "handlePurchase state " + purchase.getPurchaseState());
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "onConsumeResponse " + billingResult.toString() + "==" + purchaseToken);

                // A consume that is not OK is only logged, so the caller receives no result for
                // that purchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.

                    PayParams params = payParams;
                    if (params == null) {
                        // compensated with no pay in this run: the purchase names its product
                        params = new PayParams();
                        // Only the first product id of the purchase is used. When a request is
                        // stored, that request is reported instead, whichever product was
                        // consumed.
                        params.setProductId(purchase.getProducts().get(0));
                    }
                    if (payCallback != null){
                        payCallback.onResult(true, params);
                    }
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Acknowledges a purchased item that has not yet been acknowledged. The listener ignores the
     * result, and nothing in this class calls this method.
     */
    private void acknowledgePurchase(Purchase purchase){
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * Fetches owned in-app purchases only. The response code is not checked; any non-null list is
     * passed item by item to handlePurchase, which consumes and reports each completed purchase.
     */
    private void queryPurchasesAsync(){
        if(billingClient != null){
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            Log.d(TAG, "queryPurchasesAsync " + billingResult.toString());

                            if (purchases != null){
                                for (Purchase purchase : purchases){
                                    Log.d(TAG, "queryPurchasesAsync list==" + purchase.toString());

                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Fetches the in-app purchase history and only logs each record. It changes no state and
     * reports nothing to callers.
     */
    private void queryPurchaseHistory(){
        if (billingClient != null){
            billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                            Log.d(TAG, "onPurchaseHistoryResponse " + billingResult.toString());

                            if (purchaseHistoryRecordList != null){

                                for (PurchaseHistoryRecord record : purchaseHistoryRecordList){
                                    Log.d(TAG, "onPurchaseHistoryResponse list" + record.toString());
                                }
                            }

                        }
                    }
            );
        }
    }



    /**
     * Returns null for every method name and argument list.
     */
    @Override
    public Object plugCall(String method, Object... params) {
        return null;
    }

    @Override
    public String getName() {
        // Identifier under which the SDK knows this plugin.
        return "mar_googleplay";
    }
}
