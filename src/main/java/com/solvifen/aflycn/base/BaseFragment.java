/*
 * Static launch helpers for fragments that forward unchanged to BaseActivity, which builds and
 * starts the Intent. There is no finishAndStart counterpart here.
 */
package com.solvifen.aflycn.base;

import android.app.Activity;

/**
 * 页面跳转，供 Fragment 及其页面中的链接使用
 */
public class BaseFragment {

    private BaseFragment() {
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        BaseActivity.startActivity(activity, cls);
    }

    public static void startActivityWithExtra(Activity activity, String key, String value, Class<?> cls) {
        BaseActivity.startActivityWithExtra(activity, key, value, cls);
    }
}
