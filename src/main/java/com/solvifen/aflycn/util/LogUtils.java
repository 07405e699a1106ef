package com.solvifen.aflycn.util;

import android.util.Log;

/**
 * android.util.Log with the calling class's simple name as tag (its full name for anonymous
 * classes, whose simple name is empty).
 */
public class LogUtils {

    public static void log(Class<?> clazz, String msg) {
        Log.i(tag(clazz), String.valueOf(msg));
    }

    public static void debug(Class<?> clazz, String msg) {
        Log.d(tag(clazz), String.valueOf(msg));
    }

    public static void warn(Class<?> clazz, String msg) {
        Log.w(tag(clazz), String.valueOf(msg));
    }

    public static void error(Class<?> clazz, String msg) {
        Log.e(tag(clazz), String.valueOf(msg));
    }

    private static String tag(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return name.isEmpty() ? clazz.getName() : name;
    }
}
