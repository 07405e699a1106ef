/*
 * Splits the device's installed applications into user-installed and system apps. It builds one
 * MyAppInfo per package, holding its icon, package name and display label, and appends the results
 * to two lists the caller passes in.
 */
package com.solvifen.aflycn.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solvifen.aflycn.entities.MyAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader {

    /**
     * 读取本机安装的应用：用户安装的放入installed，系统应用放入other。
     * Slow (labels and icons are loaded), so call it off the main thread. Both lists are filled in
     * one step at the end.
     */
    public static void load(PackageManager pm, List<MyAppInfo> installed, List<MyAppInfo> other) {
        List<MyAppInfo> userApps = new ArrayList<>();
        List<MyAppInfo> systemApps = new ArrayList<>();
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        for (ApplicationInfo info : applications) {
            MyAppInfo appInfo = new MyAppInfo(info.loadIcon(pm), info.packageName);
            CharSequence label = info.loadLabel(pm);
            // Falls back to the package name when no label comes back.
            appInfo.setAppName(label != null ? label.toString() : info.packageName);
            // An app counts as user-installed only when FLAG_SYSTEM is clear. For example, a
            // pre-installed app that has received updates still carries FLAG_SYSTEM and goes to
            // other.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userApps.add(appInfo);
            } else {
                systemApps.add(appInfo);
            }
        }
        LogUtils.log(AppListLoader.class, "installed apps: " + userApps.size() + ", other apps: " + systemApps.size());
        // The caller's lists are appended to, not cleared first.
        installed.addAll(userApps);
        other.addAll(systemApps);
    }
}
