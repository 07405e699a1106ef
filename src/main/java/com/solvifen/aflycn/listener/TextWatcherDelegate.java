/*
 * Static methods mirroring the three EditTextWatcher callbacks, with the watcher as an extra first
 * argument; each body is empty, so a call neither forwards to the watcher nor reads the text.
 */
package com.solvifen.aflycn.listener;

import android.text.Editable;

/**
 * No-op default implementations for {@link EditTextWatcher}.
 */
public final class TextWatcherDelegate {

    public static void delegateOnTextChanged(EditTextWatcher listener, final CharSequence s, final int start, final int before, final int count) {
    }

    public static void delegateAfterTextChanged(EditTextWatcher listener, final Editable editable) {
    }

    public static void delegateBeforeTextChanged(EditTextWatcher listener, final CharSequence s, final int start, final int count, final int after) {
    }
}
