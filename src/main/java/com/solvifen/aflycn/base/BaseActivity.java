/*
 * Static page-launch helpers that cannot be instantiated. Each one builds an explicit Intent for
 * cls from the given activity, optionally with one string extra. finishAndStart also finishes the
 * caller after launching the next page. Despite its name, the class is not an Activity.
 */
package com.solvifen.aflycn.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class BaseActivity {

    private BaseActivity() {
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Opens cls with one string extra, e.g. "key_url" for WebviewH5Activity.
     */
    public static void startActivityWithExtra(Activity activity, String key, String value, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    /**
     * 打开新页面并关闭当前页面
     */
    public static void finishAndStart(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }
}
