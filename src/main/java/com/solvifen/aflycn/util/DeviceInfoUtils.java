/*
 * Collects device facts into value objects. buildDeviceInfo fills a DeviceContextInfo from the App
 * singleton's device number and channel, the Build fields and the installed package's version
 * name. getScreenMetrics reads the default display's pixel size and density and derives dp sizes.
 * Both methods are static and keep no state.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.solvifen.aflycn.entities.DeviceContextInfo;
import com.solvifen.aflycn.global.App;

public class DeviceInfoUtils {

    public static DeviceContextInfo buildDeviceInfo() {
        DeviceContextInfo deviceInfo = new DeviceContextInfo();
        deviceInfo.setDeviceNo(App.getInstance().getDeviceNo());
        deviceInfo.setChannel(App.getInstance().getChannel());
        // No separator is added, so a release of "10" yields "Android10".
        deviceInfo.setOs("Android" + Build.VERSION.RELEASE);
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setModel(Build.MODEL);
        try {
            String packageName = App.getInstance().getPackageName();
            PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            deviceInfo.setAppVer(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            deviceInfo.setAppVer("");
        }
        return deviceInfo;
    }

    public static ScreenMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        ScreenMetrics metrics = new ScreenMetrics();
        metrics.widthPx = width;
        metrics.heightPx = height;
        metrics.density = density;
        // The dp size is the pixel size divided by density, truncated to int; for example, 1080 px
        // at density 2.75 gives 392.7, stored as 392.
        metrics.heightDp = (int) (height / density);
        metrics.widthDp = (int) (width / density);
        return metrics;
    }

    public static class ScreenMetrics {
        public int widthPx;
        public int heightPx;
        public int widthDp;
        public int heightDp;
        public float density;
    }
}
