/*
 * Stand-in for the runtime permission library's requester. request(callback, permissions)
 * answers at once when every permission is already granted; otherwise it asks Android through
 * ActivityCompat.requestPermissions and, when the activity comes back to the front after the
 * system dialog (the first resume that follows a pause), answers from the resulting permission
 * state: onGranted with all of them, or onDenied with the ones still missing. When the system
 * answers without showing its dialog, the answer waits for the next pause and resume. A destroyed
 * activity gets no answer.
 */
package com.ss.android.socialbase.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.ss.android.socialbase.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    private static final int REQUEST_CODE = 0x5e7;

    private final Activity activity;

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public void request(final PermissionCallback callback, final String... permissions) {
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(permissions);
            }
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean dialogShown;

            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed != activity || !dialogShown) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                List<String> denied = missing(permissions);
                if (callback == null) {
                    return;
                }
                if (denied.isEmpty()) {
                    callback.onGranted(permissions);
                } else {
                    callback.onDenied(denied.toArray(new String[0]));
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == activity) {
                    dialogShown = true;
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> missing(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionChecker.hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
