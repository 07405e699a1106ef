/*
 * Callback that hands a single int to its implementer.
 */
package com.solvifen.aflycn.listener;

public interface IntCallback {
    void onInt(int value);
}
