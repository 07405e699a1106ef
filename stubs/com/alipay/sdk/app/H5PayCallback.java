package com.alipay.sdk.app;

import b.a.b.l.a_2;

/**
 * Stand-in for the Alipay SDK (not served here): receives the result of a payment intercepted from a web page.
 */
public interface H5PayCallback {

    void onPayResult(a_2 result);
}
