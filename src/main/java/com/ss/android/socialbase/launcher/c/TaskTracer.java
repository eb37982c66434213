/*
 * Logs at debug level which thread a named task begins on.
 */
package com.ss.android.socialbase.launcher.c;

import android.util.Log;

public class TaskTracer {
    private static final String TAG = "TaskTracer";

    public static void beginTask(String name) {
        Log.d(TAG, "begin " + name + " on " + Thread.currentThread().getName());
    }
}
