/*
 * Singleton facade that forwards payment calls to one registered IPay plugin. Until addPayPlug has
 * supplied a plugin, setPayCallback, pay, getProductInfo and compensate do nothing. pay also
 * rejects a missing product id before it reaches the plugin.
 */
package com.torlavio.sdk.hw.pay;

import android.util.Log;
import android.widget.Toast;

import com.torlavio.sdk.hw.MARSDK;
import com.torlavio.sdk.hw.plugin.IPay;

import java.util.List;

public class MARSDKPay {
    private static final String LOG_TAG = "MARSDK-HW-PAY";
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final MARSDKPay instance = new MARSDKPay();
    private IPay payPlugin;

    /**
     * Get single instance
     *
     * @return MARSDKPay instance
     */
    public static MARSDKPay getInstance() {
        return instance;
    }

    /**
     * Add pay plug
     *
     * @param plug pay plug
     */
    public void addPayPlug(IPay plug) {
        // Replaces any earlier plugin; only the last one registered receives calls.
        payPlugin = plug;
    }

    public void setPayCallback(PayCallback callback) {
        // The callback is not kept here, so setPayCallback must follow addPayPlug or it is
        // dropped.
        if (payPlugin != null) {
            payPlugin.setPayCallback(callback);
        }
    }

    public void pay(PayParams params) {
        Log.d(LOG_TAG, "productId:" + params.productId);
        // A null or empty productId shows a toast and returns without calling the plugin; params
        // itself must be non-null since it is read for logging first.
        if (params.productId == null || params.productId.compareTo("") == 0) {
            Toast.makeText(MARSDK.getInstance().getContext(), "productId is empty", Toast.LENGTH_LONG).show();
            return;
        }
        if (payPlugin != null) {
            payPlugin.pay(params);
        }
    }

    public void getProductInfo(List<PayParams> list) {
        if (payPlugin != null) {
            payPlugin.getProductInfo(list);
        }
    }

    public void compensate() {
        if (payPlugin != null) {
            payPlugin.compensate();
        }
    }

    /**
     * Pay result callback
     *
     */
    public interface PayCallback {
        /**
         * Pay result callback
         *
         * @param isSuccess    Is Success
         * @param productParam Product parameter
         */
        void onResult(boolean isSuccess, PayParams productParam);

        void onPayParamList(List<PayParams> list);
    }
}
