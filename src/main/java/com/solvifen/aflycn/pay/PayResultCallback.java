/*
 * Reports payment success, failure and progress, each with pay way and channel number.
 */
package com.solvifen.aflycn.pay;

public interface PayResultCallback {
    void onPaySuccess(int payWay, String channelNo);

    void onPayError(int payWay, String channelNo);

    void onPayProgress(int payWay, String channelNo);
}
