package com.solvifen.aflycn.listener;

/**
 * StateDispatcher's helpers take this type but call none of these.
 */
public interface PlaybackListener {

    void onStart2();
    void onStop2();
    void onPause2();
    void onResume2();
    void onFinish();
}
