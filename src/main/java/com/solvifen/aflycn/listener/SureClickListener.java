/*
 * Callback with a single no-argument method, onSureClick, for implementers.
 */
package com.solvifen.aflycn.listener;

public interface SureClickListener {

    void onSureClick();
}
