/*
 * Shows toast messages on the application context, short or long, plus a variant that shows only
 * in debug builds. Every entry point goes through makeToast. makeToast drops empty text, reposts
 * itself to the main looper when called from another thread, and cancels the previous toast before
 * it shows the new one.
 */
package com.solvifen.aflycn.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.global.AppConstants;

/**
 * Toasts on the application context. Safe to call from any thread: the toast is shown on the main
 * thread, and a new toast replaces the one still showing.
 */
public class ToastUtil {

    /**
     * Only read and written in makeToast on the main thread; null until the first toast is shown.
     */
    private static Toast lastToast;

    public static void show(String text) {
        makeToast(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(App.getInstance().getString(resId));
    }

    public static void showToast(String text) {
        makeToast(text, Toast.LENGTH_LONG);
    }

    public static void showToast(int resId) {
        showToast(App.getInstance().getString(resId));
    }

    public static void showText(String text) {
        makeToast(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(String text) {
        makeToast(text, Toast.LENGTH_LONG);
    }

    /**
     * 仅调试版本显示
     */
    public static void showDebug(String text) {
        if (AppConstants.DEBUG) {
            makeToast(text, Toast.LENGTH_SHORT);
        }
    }

    private static void makeToast(final String text, final int duration) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread the same call is posted to the main looper and runs again there, so
        // every check below happens on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeToast(text, duration);
                }
            });
            return;
        }
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(App.getInstance(), text, duration);
        lastToast.show();
    }
}
