package com.solvifen.aflycn.listener;

/**
 * reportBillingResult passes the failed call's error code to onFailure, not a message.
 */
public interface StringResultListener {
    void onSuccess(String result);

    void onFailure(String errorCode);
}
