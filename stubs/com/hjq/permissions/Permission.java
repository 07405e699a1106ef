package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for the XXPermissions library (not served here): the permission group that LaunchActivity asks for.
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        /** Storage: read and write external storage. */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        private Group() {
        }
    }
}
