package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay SDK (not served here): the result of a payment started from a web page.
 */
public class H5PayResultModel {

    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The URL the page should load after the payment, or null. */
    public String getReturnUrl() {
        return returnUrl;
    }
}
