/*
 * Callback with five no-argument event methods for implementers to handle.
 */
package com.solvifen.aflycn.listener;

public interface PlaybackListener {

    void onServerUnreachable();
    void onStop2();
    void onPause2();
    void onNetworkUnavailable();
    void onFinish();
}
