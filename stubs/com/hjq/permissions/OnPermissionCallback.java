package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions library (not served here): the callback of a permission request.
 */
public interface OnPermissionCallback {

    /**
     * Some permissions were denied.
     * @param permissions the denied permissions
     * @param never true when the system will not ask for one of them again
     */
    void onDenied(List<String> permissions, boolean never);

    /**
     * Some permissions were granted.
     * @param permissions the granted permissions
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);
}
