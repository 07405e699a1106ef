/*
 * Icon-free package list that keeps only names and the enabled and userSetted flags.
 */
package com.solvifen.aflycn.entities;

import java.util.ArrayList;

import lombok.Data;

@Data
public class PackageJsonNoImageEntity {
    /**
     * Null until assigned.
     */
    private ArrayList<PackageInfosNoIcon> packageInfos;
    @Data
    public static class PackageInfosNoIcon{
        private String packageName;
        private String appName;
        private boolean enabled;
        private boolean userSetted;

    }
}
