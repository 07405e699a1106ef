/*
 * Callback that delivers a single String value through onString.
 */
package com.solvifen.aflycn.listener;

public interface StringListener {
    void onString(String s);
}
