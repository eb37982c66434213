/*
 * Stand-in for the runtime permission library's callback under its older package name.
 */
package com.ss.android.socialbase.permission.listener;

public interface PermissionCallback extends com.ss.android.socialbase.permission.callback.PermissionCallback {
}
