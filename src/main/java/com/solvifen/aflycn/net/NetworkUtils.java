/*
 * Network helpers built on HttpClient, plus one runner for external commands. fetchIpAddress
 * chains two unsigned lookups to learn the public address and its location, caching the result
 * under "ip_address", where appendCommonParams picks it up for later signed requests.
 * reportBillingResult sends purchase details through the signed GET path and keeps them under
 * "pay2Request" after a timeout. Requests are tagged with a fixed string or an activity's
 * hashCode, so HttpClient.cancelRequests can stop them.
 */
package com.solvifen.aflycn.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solvifen.aflycn.business.event.BillingReportedEvent;
import com.solvifen.aflycn.global.ApiEndpoints;
import com.solvifen.aflycn.listener.StringResultListener;
import com.solvifen.aflycn.net.callback.BaseCallback;
import com.solvifen.aflycn.net.callback.Notifier;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.net.callback.SimpleCallback;
import com.solvifen.aflycn.entities.BillingCallBackEntity;
import com.solvifen.aflycn.entities.DbIpResult;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    /**
     * Runs the command, then returns its stdout followed by its stderr, each line ended by ';'.
     */
    public static String executeCommand(String command) throws IOException, InterruptedException {
        // Runtime.exec splits the command string on whitespace and runs it without a shell, so
        // pipes and quotes are not interpreted.
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        // Example: stdout lines "a" and "b" followed by stderr line "e" give "a;b;e;".
        StringBuilder result = new StringBuilder("");
        String s;
        while ((s = in.readLine()) != null) {
            result.append(s);
            result.append(';');
        }
        while ((s = err.readLine()) != null) {
            result.append(s);
            result.append(';');
        }
        // Read first, so a full pipe cannot stall the process. waitFor blocks until the process
        // exits; the exit code is only logged, never returned. destroy closes its streams.
        Log.d("executeCmd Ping", "wF is :" + process.waitFor());
        process.destroy();

        return result.toString();
    }

    /**
     * The first call returns the public IP as plain text; that body is appended to the lookup path
     * for the second call.
     */
    public static void fetchIpAddress(final Context context, final Notifier notifier) {
        // Tag "GetIP" lets HttpClient.cancelRequests stop this step separately from the "GetIp2"
        // follow-up.
        HttpClient.getInstance().getSimple("GetIP", "http://api.db-ip.com/v2/free/self/ipAddress", new SimpleCallback(context) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                // A null body ends the chain: no preference is written and notifier is not called.
                if (result == null) {
                    return;
                }
                HttpClient.getInstance().getSimple("GetIp2", "http://api.db-ip.com/v2/free/" + result, new SimpleCallback(context) {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // The lookup result is parsed into DbIpResult and flattened into one
                        // pipe-separated string of label, ip, country, state and city.
                        DbIpResult ipResult = JsonUtil.fromJson(result, DbIpResult.class);
                        String ipInfo = "DB-IP|" + ipResult.getIpAddress()
                                + "|" + ipResult.getCountryName() + "|" + ipResult.getStateProv() + "|" + ipResult.getCity();
                        // Stored where appendCommonParams reads it, so later signed requests send
                        // it as "ipAddress"; notifier is told only after the write.
                        PreferenceCache.getInstance().putString("ip_address", ipInfo);
                        notifier.refresh();
                    }
                });
            }
        });
    }

    public static void pingGoogleFavicon(Activity activity, SimpleCallback callback) {
        // Unsigned GET to a fixed favicon url, tagged with the activity's hashCode; the caller's
        // callback alone handles the outcome.
        HttpClient.getInstance().getSimple(activity.hashCode(), "https://www.google.com/favicon.ico", callback);
    }

    public static void reportBillingResult(final Activity activity, final BillingCallBackEntity entity, final int type, final StringResultListener listener) {
        // Every entity field placed here must be non-null, because buildSignedRequest calls
        // toString on each param value.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", entity.getOrderId());
        // Package name is a fixed literal rather than read from the activity.
        params.put("packageName", "com.solvifen.aflycn");
        params.put("productId", entity.getProductId());
        params.put("purchaseToken", entity.getPurchaseToken());
        params.put("purchaseTime", entity.getPerchaseTime());
        params.put("purchaseState", entity.getPurchaseState());
        params.put("id", entity.getId());
        // type is sent as given; getWithParams then adds the common params and the signature.
        params.put("type", type);

        // Tagged with the activity's hashCode, so cancelRequests with that value drops the report.
        HttpClient.getInstance().getWithParams(activity.hashCode(), ApiEndpoints.GOOGLE_CALLBACK, params, new SessionCallback(activity) {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.debug(getClass(), "billing callback == " + data);
                // On success EventBus subscribers get BillingReportedEvent and "pay2Request" is
                // reset to an empty string, discarding any purchase saved by an earlier timeout.
                EventBus.getDefault().post(new BillingReportedEvent());
                PreferenceCache.getInstance().putString("pay2Request", "");
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // keep the purchase so the report can be sent again later
                if (errorCode.equalsIgnoreCase(BaseCallback.CODE_TIMEOUT)) {
                    PreferenceCache.getInstance().putString("pay2Request", JsonUtil.toJson(entity));
                }
                // Only the error code is passed on; the message is not.
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        });
    }
}
