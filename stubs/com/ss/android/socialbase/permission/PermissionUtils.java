/*
 * Stand-in for the runtime permission library's utils (same check as PermissionChecker).
 */
package com.ss.android.socialbase.permission;

import android.content.Context;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return PermissionChecker.hasPermission(context, permission);
    }
}
