/*
 * Runs the Google Play pay path through HelperInterface and reads the outcome from the statements
 * sent to the script. pay and PayCompensate answer through MARSDKHWPayCallback, and getProductInfo
 * answers through ProductListCallback. Owned purchases are put in place before the main activity
 * starts and are cleared after every test.
 */
package com.torlavio.sdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.OwnedPurchases;
import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.ad.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class PayTest extends AppTest {

    @After
    public void nothingOwned() {
        // The owned list is static, so without this a purchase put by one test would be found by
        // the compensation check of the next.
        OwnedPurchases.clear();
    }

    /**
     * The MARSDKHWPayCallback calls handed to the script: "true" or "false", then the product.
     */
    private static List<String> payResults() {
        String head = "if(window.MARSDKHWPayCallback){ window.MARSDKHWPayCallback(";
        // Strips the head and the two closing characters ")}", so
        // "...MARSDKHWPayCallback(false,{...})}" becomes "false,{...}".
        return toScript().stream().filter(s -> s.startsWith(head))
                .map(s -> s.substring(head.length(), s.length() - 2)).collect(Collectors.toList());
    }

    private static JSONObject product(String payResult) throws Exception {
        // Takes everything after the first comma; "true" and "false" contain no comma, so the rest
        // is the product JSON.
        return new JSONObject(payResult.substring(payResult.indexOf(',') + 1));
    }

    @Test
    public void payEndsUnpaidWithTheStoreDetails() throws Exception {
        startMain();
        // No purchase is owned, so the flow ends with false while still carrying the product and
        // its store details.
        HelperInterface.pay("{\"productId\":\"coins_100\",\"productName\":\"100 Coins\",\"price\":99}");
        idle(100);
        List<String> results = payResults();
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("false,"));
        JSONObject product = product(results.get(0));
        assertEquals("coins_100", product.getString("productId"));
        assertEquals(99, product.getLong("price"));
        // ProductType 0 is the in-app kind and matches productType "inapp" in the store details;
        // productInfoListsTheStoreDetails shows 1 mapping to "subs".
        assertEquals(0, product.getInt("ProductType"));
        // the store details travel as a JSON string inside the product
        JSONObject store = new JSONObject(product.getString("ggProduct"));
        assertEquals("$0.99", store.getString("formattedPrice"));
        // Micros are millionths of the currency unit, so 0.99 USD gives 990000.
        assertEquals(990000, store.getLong("priceAmountMicros"));
        assertEquals("inapp", store.getString("productType"));
    }

    @Test
    public void unknownProductFailsAndEmptyIdOnlyShowsTheToast() throws Exception {
        startMain();
        HelperInterface.pay("{\"productId\":\"no_such_product\"}");
        idle(100);
        assertEquals(1, payResults().size());
        assertTrue(payResults().get(0).startsWith("false,"));
        // A product the store does not know fails without any store details.
        assertFalse(product(payResults().get(0)).has("ggProduct"));

        HelperInterface.pay("{\"productName\":\"nameless\"}");
        idle(100);
        assertEquals("productId is empty", ShadowToast.getTextOfLatestToast());
        // An empty id stops before any callback, so the count stays at the one answer from the
        // first call.
        assertEquals(1, payResults().size());
    }

    @Test
    public void productInfoListsTheStoreDetails() throws Exception {
        startMain();
        HelperInterface.getProductInfo("[{\"productId\":\"coins_100\"},{\"productId\":\"vip_month\",\"productType\":1}]");
        idle(100);
        String head = "if(window.ProductListCallback){ window.ProductListCallback(";
        // findFirst().get() throws if no list answer was sent, and that fails the test.
        String answer = toScript().stream().filter(s -> s.startsWith(head)).findFirst().get();
        JSONArray products = new JSONArray(answer.substring(head.length(), answer.length() - 2));
        assertEquals(2, products.length());
        JSONObject coins = new JSONObject(products.getJSONObject(0).getString("ggProduct"));
        assertEquals("100 Coins", coins.getString("name"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        JSONObject vip = new JSONObject(products.getJSONObject(1).getString("ggProduct"));
        assertEquals("subs", vip.getString("productType"));
        // The subscription reports 0 micros.
        assertEquals(0, vip.getLong("priceAmountMicros"));
    }

    @Test
    public void compensateFindsNothingOwned() {
        startMain();
        HelperInterface.PayCompensate();
        idle(100);
        // responseCode=0 is the OK code, so the query succeeds and finds nothing to handle.
        assertTrue(logged("MARSDK_MarGpPay", "queryPurchasesAsync BillingResult{responseCode=0"));
        assertFalse(logged("MARSDK_MarGpPay", "handlePurchase"));
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void ownedPurchaseIsConsumedAndReportedPaid() throws Exception {
        // Put before startMain, so the purchase is already owned when the pay plugin is created.
        OwnedPurchases.put("coins_100", "token-100");
        startMain();
        HelperInterface.PayCompensate();
        idle(100);
        List<String> results = payResults();
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("true,"));
        assertEquals("coins_100", product(results.get(0)).getString("productId"));
        // The purchase was consumed under its token, token-100.
        assertTrue(logged("MARSDK_MarGpPay", "onConsumeResponse BillingResult{responseCode=0, debugMessage=}==token-100"));

        // consumed, so the next check on resume finds nothing more
        HelperInterface.PayCompensate();
        idle(100);
        // Still only one answer: the second check sends none.
        assertEquals(1, payResults().size());
    }
}
