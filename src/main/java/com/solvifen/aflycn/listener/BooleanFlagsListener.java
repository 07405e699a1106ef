/*
 * Callback that receives three boolean flags together in one call.
 */
package com.solvifen.aflycn.listener;

public interface BooleanFlagsListener {
    void onFlagsChanged(boolean autoCp, boolean autoDel, boolean qqGuide);
}
