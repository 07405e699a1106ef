/*
 * Callback with a single no-argument completion method, onDone.
 */
package com.solvifen.aflycn.listener;

public interface SimpleCallback {
    void onDone();
}
