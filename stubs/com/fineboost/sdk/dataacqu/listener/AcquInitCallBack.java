// Stand-in for the EAS data agent (a report service, not served here): only what the project calls.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String errMsg);
}
