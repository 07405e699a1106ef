/*
 * Restates the three TextWatcher methods as abstract, so every implementer supplies all of them;
 * TextWatcherDelegate offers matching empty bodies.
 */
package com.solvifen.aflycn.listener;

import android.text.Editable;
import android.text.TextWatcher;

public interface EditTextWatcher extends TextWatcher {

    @Override
    void afterTextChanged(Editable editable);

    @Override
    void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);
}
