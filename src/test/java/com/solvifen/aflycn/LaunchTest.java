/*
 * Checks that the launcher intent resolves to LaunchActivity, then builds and sets up each
 * declared activity and checks that it shows a content view. Each activity except the launcher
 * gets an explicit intent with a key_url extra that points at the backend's help page, so screens
 * that load a URL have one. settle() after each activity lets its requests finish before the next
 * one starts.
 */
package com.solvifen.aflycn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.solvifen.aflycn.business.launch.LaunchActivity;
import com.solvifen.aflycn.global.App;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherIntentStartsTheAppAndEveryActivityOpensWithItsLayout() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(App.getInstance() == app);

        ActivityInfo[] activities = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Requires at least ten activities, so an activity list read back nearly empty fails here
        // instead of passing on a near-empty loop.
        assertTrue(activities.length >= 10);
        for (ActivityInfo info : activities) {
            Intent intent = info.name.equals(LaunchActivity.class.getName()) ? launcher
                    : new Intent().setClassName(app, info.name).putExtra("key_url", backend.baseUrl() + "flycn/help.html");
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(info.name, content.getChildCount() > 0);
            settle();
        }
    }
}
