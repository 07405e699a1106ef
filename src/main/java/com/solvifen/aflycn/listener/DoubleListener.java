/*
 * Callback that receives a single double value through onValue.
 */
package com.solvifen.aflycn.listener;

public interface DoubleListener {
    void onValue(double value);
}
