/*
 * Checks and requests the storage and camera permissions the chooser uses, delegating to the
 * socialbase permission library.
 */
package com.evsaria.android.m_chooser.impl.permission;

import android.app.Activity;
import android.content.Context;

import com.ss.android.socialbase.permission.PermissionChecker;
import com.ss.android.socialbase.permission.PermissionRequester;
import com.ss.android.socialbase.permission.callback.PermissionCallback;

public class PermissionHelper {
    public static final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.CAMERA"};

    public static boolean hasStoragePermission(Context context) {
        // Checks only the write-storage permission; camera access is requested but not checked
        // here.
        return PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestPermissions(Activity context, PermissionCallback listener) {
        // Requests both entries in permissions in one call; the callback receives the outcome.
        PermissionRequester.with(context).request(listener, permissions);
    }


}
