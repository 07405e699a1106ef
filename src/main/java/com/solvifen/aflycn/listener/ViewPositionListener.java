/*
 * Callback pairing a View with its int position on selection and on deselection.
 */
package com.solvifen.aflycn.listener;

import android.view.View;

public interface ViewPositionListener {

    void onViewSelected(View view, int position);
    void onViewDeselected(View view, int position);
}
