/*
 * Starts an Alipay payment for an order string taken from a JSON object. The payment call runs on
 * a background thread; its result status is logged, and any status other than the paid code shows
 * a toast on the UI thread.
 */
package com.solvifen.aflycn.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝支付：订单信息来自h5传来的JSON（"orderInfo"），结果不是9000时提示未支付
 */
public class AliPayHelper {

    private static final String STATUS_PAID = "9000";

    public static void pay(final Activity activity, JSONObject obj) {
        // A null object gives an empty order string, and so does an object without an "orderInfo"
        // key, since optString returns empty text when the key is missing.
        final String orderInfo = obj == null ? "" : obj.optString("orderInfo");
        // 支付宝的支付调用会阻塞，放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                LogUtils.log(AliPayHelper.class, "aliPay resultStatus === " + status);
                if (!STATUS_PAID.equals(status)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("支付未完成");
                        }
                    });
                }
            }
        }).start();
    }
}
