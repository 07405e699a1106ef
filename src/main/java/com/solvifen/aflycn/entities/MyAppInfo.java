/*
 * Pairs an app's icon Drawable with its package name and an optional display name, using
 * hand-written accessors instead of Lombok.
 */
package com.solvifen.aflycn.entities;

import android.graphics.drawable.Drawable;

public class MyAppInfo {
    private Drawable image;
    private String packageName;
    /**
     * The capitalised field name lets setAppName assign it without this.
     */
    private String AppName;

    /**
     * Leaves AppName null until setAppName is called.
     */
    public MyAppInfo(Drawable image, String packageName) {
        this.image = image;
        this.packageName = packageName;
    }

    /**
     * Leaves every field null so setters can fill them.
     */
    public MyAppInfo() {
    }


    public String getAppName() {
        return AppName;
    }

    public Drawable getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
