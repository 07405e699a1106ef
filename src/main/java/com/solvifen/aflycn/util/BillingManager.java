/*
 * Wraps one process-wide Google Play BillingClient, kept in static fields along with the latest
 * callback and a weak reference to the latest activity passed to initBilling. Each billing
 * operation goes through connect, which runs the work at once when the client is ready, or after a
 * successful setup, and reports setup failures to the callback. Purchases from queries and from
 * the update listener are filtered by handlePurchases before they reach the callback. Order ids
 * tied to purchase tokens are kept in PreferenceCache until the caller removes them. initBilling
 * must run first: before it, queryPurchases returns at once and launchPurchase reports failure.
 */
package com.solvifen.aflycn.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solvifen.aflycn.listener.PurchaseCallback;
import com.solvifen.aflycn.listener.StringListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play 结算（billing 4.0.0）。One client for the process; purchases found by a query or a
 * finished billing flow go to the PurchaseCallback given to initBilling. Without Google Play the
 * library itself answers "billing unavailable" and no purchases.
 */
public class BillingManager {

    /**
     * Created once and then reused by later initBilling calls, which only replace the callback and
     * the activity.
     */
    private static BillingClient billingClient;
    /**
     * Each use is guarded by a null check, so events that arrive while no callback is set are
     * dropped. A new initBilling call replaces the earlier callback.
     */
    private static PurchaseCallback purchaseCallback;
    /**
     * Weak, so the static manager does not keep an activity alive. launchPurchase fails if the
     * activity has been collected by the time sku details arrive.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Receives the outcome of every billing flow launched on this client. Only OK together with a
     * non-null list goes to handlePurchases. Every other result goes to onError with its code,
     * including a user cancel and an OK result with a null list, which arrives as onError(OK).
     */
    private static final PurchasesUpdatedListener PURCHASES_UPDATED_LISTENER = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtils.debug(BillingManager.class, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            } else if (purchaseCallback != null) {
                purchaseCallback.onError(billingResult.getResponseCode());
            }
        }
    };

    /**
     * 初始化结算客户端并连接；连接成功时回调onStart，失败时回调onError(响应码)
     */
    public static void initBilling(Activity activity, PurchaseCallback callback) {
        activityRef = new WeakReference<>(activity);
        purchaseCallback = callback;
        if (billingClient == null) {
            // Uses the application context because the client is held in a static field beyond the
            // life of any single activity. This library version requires enablePendingPurchases
            // before build, and pending purchases then reach handlePurchases.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(PURCHASES_UPDATED_LISTENER)
                    .enablePendingPurchases()
                    .build();
        }
        // When the client is already connected nothing is reported, so onStart arrives only after
        // a fresh connection succeeds.
        connect(null, null);
    }

    /**
     * Remembers which server order a purchase belongs to until its report has been sent.
     */
    public static void saveOrderId(String purchaseToken, Long orderId) {
        // The key is the shared prefix plus "_" plus the token, so each purchase token holds its
        // own order id. For example, token "abc" is stored under the prefix followed by "_abc".
        PreferenceCache.getInstance().putLong(orderIdKey(purchaseToken), orderId);
    }

    /**
     * 0 when no order is saved for the token.
     */
    public static Long getOrderId(String purchaseToken) {
        return PreferenceCache.getInstance().getLong(orderIdKey(purchaseToken), 0);
    }

    public static void removeOrderId(String purchaseToken) {
        PreferenceCache.getInstance().remove(orderIdKey(purchaseToken));
    }

    /**
     * 确认订阅类商品
     */
    public static void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The acknowledgement result goes only to the given listener, not to the PurchaseCallback.
        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * 消耗一次性商品。Billing 4.0.0 carries no developer payload, so the order id is only logged.
     */
    public static void consumePurchase(Purchase purchase, String orderId, ConsumeResponseListener listener) {
        LogUtils.debug(BillingManager.class, "consume purchase of order " + orderId);
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The consume result goes only to the given listener. Nothing here removes the saved order
        // id.
        billingClient.consumeAsync(params, listener);
    }

    /**
     * 查询一次性商品和订阅的已购买记录，交给PurchaseCallback处理
     */
    public static void queryPurchases() {
        // Called before initBilling, this returns silently and reports nothing.
        if (billingClient == null) {
            return;
        }
        // No failure runnable is passed, so a failed connection is reported only through the
        // callback's onError. The two type queries answer separately, so onPurchases can be called
        // up to twice, once per type.
        connect(new Runnable() {
            @Override
            public void run() {
                queryPurchases(BillingClient.SkuType.INAPP);
                queryPurchases(BillingClient.SkuType.SUBS);
            }
        }, null);
    }

    /**
     * 查询商品详情后拉起购买界面。listener gets the sku once the billing flow has been launched,
     * or null when it could not be.
     */
    public static void launchPurchase(final String sku, final StringListener listener, final String productType) {
        // The single failure path: reached on a failed setup, missing sku details, a collected
        // activity or a launch error. It gives the listener null, so the listener must not be
        // null.
        final Runnable failed = new Runnable() {
            @Override
            public void run() {
                listener.onString(null);
            }
        };
        if (billingClient == null) {
            failed.run();
            return;
        }
        connect(new Runnable() {
            @Override
            public void run() {
                // Queries just this one sku under the given product type, which should be one of
                // the BillingClient.SkuType values.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(productType)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // The activity is read only now because the details arrive later, and the
                        // activity may have been collected in the meantime.
                        Activity activity = activityRef != null ? activityRef.get() : null;
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty() || activity == null) {
                            LogUtils.warn(BillingManager.class, "no sku details for " + sku + ": " + billingResult.getResponseCode());
                            failed.run();
                            return;
                        }
                        // The query names a single sku, so only the first entry is used.
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                        // OK means the purchase screen was shown, not that the user paid. The
                        // purchase outcome arrives later through PURCHASES_UPDATED_LISTENER.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onString(skuDetails.getSku());
                        } else {
                            LogUtils.warn(BillingManager.class, "launchBillingFlow: " + result.getResponseCode());
                            failed.run();
                        }
                    }
                });
            }
        }, failed);
    }

    private static void queryPurchases(String skuType) {
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK result with an empty list reaches handlePurchases but produces no
                    // callback.
                    handlePurchases(purchases);
                } else {
                    LogUtils.warn(BillingManager.class, "queryPurchases " + skuType + ": " + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Purchased ones go to onPurchases; a pending one is reported as onError(PurchaseState.PENDING).
     */
    private static void handlePurchases(List<Purchase> purchases) {
        // Example: [A purchased, B pending, C purchased] calls onError(PENDING) for B inside the
        // loop, then onPurchases([A, C]) once after it, so pending errors come first. Purchases in
        // any other state are dropped without a callback.
        List<Purchase> purchased = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased.add(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING && purchaseCallback != null) {
                    purchaseCallback.onError(Purchase.PurchaseState.PENDING);
                }
            }
        }
        if (!purchased.isEmpty() && purchaseCallback != null) {
            purchaseCallback.onPurchases(purchased);
        }
    }

    /**
     * Runs onReady once the client is connected (at once when it already is), onFailed when the
     * connection can't be set up.
     */
    private static void connect(final Runnable onReady, final Runnable onFailed) {
        // When the client is ready, onReady runs on the calling thread and onStart is not called.
        if (billingClient.isReady()) {
            if (onReady != null) {
                onReady.run();
            }
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                LogUtils.debug(BillingManager.class, "onBillingSetupFinished: " + code + " " + billingResult.getDebugMessage());
                if (code == BillingClient.BillingResponseCode.OK) {
                    if (purchaseCallback != null) {
                        // onStart fires after each successful setup, including one started by
                        // queryPurchases or launchPurchase, and runs before the pending work.
                        purchaseCallback.onStart();
                    }
                    if (onReady != null) {
                        onReady.run();
                    }
                } else {
                    if (purchaseCallback != null) {
                        purchaseCallback.onError(code);
                    }
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.warn(BillingManager.class, "billing service disconnected");
            }
        });
    }

    private static String orderIdKey(String purchaseToken) {
        return PreferenceCache.KEY_UNCONSUMED_ORDER_ID + "_" + purchaseToken;
    }
}
