/*
 * Callback with a start signal, an int error code, and a list of billing-library Purchase objects.
 */
package com.solvifen.aflycn.listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {
    void onStart();

    void onError(int errorCode);

    void onPurchases(List<Purchase> lastPurchases);
}
