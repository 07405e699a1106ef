/*
 * Callback that delivers one String through onText.
 */
package com.solvifen.aflycn.listener;

public interface TextListener {
    void onText(String s);
}
