package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (not served here). There is no Alipay service: no page URL is taken over,
 * and every payment answers unpaid (resultStatus "6001").
 */
public class PayTask {

    /** The result status of a payment that was not made. */
    private static final String STATUS_NOT_PAID = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Would take over a payment URL of a web page. Intercepts none: returns false and never calls back.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }

    /**
     * Pays an order. Blocks like a payment would, so call it off the main thread.
     * @return resultStatus, result and memo; always unpaid here
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "支付宝不可用，未支付");
        return result;
    }
}
