package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK (not served here): receives the result of a payment intercepted from a web page.
 */
public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
