/*
 * Stand-in for the runtime permission library's callback. Callers implement it under two
 * spellings (onGranted/onDenied and onPermissionsGranted/onPermissionsDenied); the requester
 * calls the first, which hands on to the second unless overridden.
 */
package com.ss.android.socialbase.permission.callback;

public interface PermissionCallback {

    default void onGranted(String... permissions) {
        onPermissionsGranted(permissions);
    }

    default void onDenied(String... permissions) {
        onPermissionsDenied(permissions);
    }

    default void onPermissionsGranted(String... permissions) {
    }

    default void onPermissionsDenied(String... permissions) {
    }
}
