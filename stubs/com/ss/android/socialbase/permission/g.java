/*
 * Stand-in for the runtime permission library's short-named checker (PermissionChecker).
 */
package com.ss.android.socialbase.permission;

import android.content.Context;

public class g {

    public static boolean c(Context context, String permission) {
        return PermissionChecker.hasPermission(context, permission);
    }
}
