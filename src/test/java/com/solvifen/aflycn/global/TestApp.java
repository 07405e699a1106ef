package com.solvifen.aflycn.global;

import android.provider.Settings;

import com.solvifen.aflycn.AppTestBase;

/**
 * Robolectric runs the app as this class (Test + the manifest's App, same package). Robolectric
 * keeps static state between tests, so the app's singletons are reset before App starts again,
 * and the device gets the Android ID every phone has.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        AppTestBase.resetSingletons();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2468");
        super.onCreate();
    }
}
