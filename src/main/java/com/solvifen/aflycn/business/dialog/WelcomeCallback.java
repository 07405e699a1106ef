/*
 * Reports whether the user accepted or dismissed the welcome dialog.
 */
package com.solvifen.aflycn.business.dialog;

public interface WelcomeCallback {
    void onConfirm();
    void onCancel();
}
