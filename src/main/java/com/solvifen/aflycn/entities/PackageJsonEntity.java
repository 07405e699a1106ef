/*
 * Bean for a list of package entries, each holding an id, names, a type, flags and an icon
 * Drawable, with Lombok accessors.
 */
package com.solvifen.aflycn.entities;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import lombok.Data;

@Data
public class PackageJsonEntity {

    /**
     * A public field that also has Lombok accessors, null until assigned.
     */
    public ArrayList<PackageInfos> packageInfos;

    @Data
    public static class PackageInfos {
        private   double id;
        private String packageName;
        private String appName;
        private   double type;
        private   boolean enabled;
        private   Drawable icon;
        private   boolean userSetted;
    }
}
