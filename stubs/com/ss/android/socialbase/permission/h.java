/*
 * Stand-in for the runtime permission library's short-named requester: h.a(activity).a(callback,
 * permissions) requests like PermissionRequester and calls the callback only when all are granted.
 */
package com.ss.android.socialbase.permission;

import android.app.Activity;

import com.ss.android.socialbase.permission.callback.PermissionCallback;

public class h {
    private final PermissionRequester requester;

    private h(Activity activity) {
        requester = PermissionRequester.with(activity);
    }

    public static h a(Activity activity) {
        return new h(activity);
    }

    public void a(final com.ss.android.socialbase.permission.b.c callback, String... permissions) {
        requester.request(new PermissionCallback() {
            @Override
            public void onGranted(String... granted) {
                callback.a(granted);
            }

            @Override
            public void onDenied(String... denied) {
            }
        }, permissions);
    }
}
