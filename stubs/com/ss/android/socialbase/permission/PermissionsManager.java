/*
 * Stand-in for the runtime permission library's manager (same request as PermissionRequester).
 */
package com.ss.android.socialbase.permission;

import android.app.Activity;

import com.ss.android.socialbase.permission.callback.PermissionCallback;

public class PermissionsManager {
    private final PermissionRequester requester;

    private PermissionsManager(Activity activity) {
        requester = PermissionRequester.with(activity);
    }

    public static PermissionsManager with(Activity activity) {
        return new PermissionsManager(activity);
    }

    public void request(PermissionCallback callback, String... permissions) {
        requester.request(callback, permissions);
    }
}
