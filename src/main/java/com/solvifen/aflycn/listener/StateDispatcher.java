/*
 * Every method takes a PlaybackListener and returns without invoking any of its five methods; the
 * class keeps no state and is used only through static calls.
 */
package com.solvifen.aflycn.listener;

/**
 * No-op default implementations for {@link PlaybackListener}.
 */
public final class StateDispatcher {

    public static void dispatchStart(PlaybackListener listener) {
    }

    public static void dispatchStop(PlaybackListener listener) {
    }

    public static void dispatchPause(PlaybackListener listener) {
    }

    public static void dispatchResume(PlaybackListener listener) {
    }

    public static void dispatchError(PlaybackListener listener) {
    }
}
