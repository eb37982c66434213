/*
 * Answers whether this process is the main one and whether the calling thread runs the main
 * looper.
 */
package com.ss.android.socialbase.launcher.e;

import android.os.Looper;

import com.ss.android.socialbase.launcher.a.LauncherEntry;

public class ProcessUtils {

    /**
     * Judged on the context LauncherEntry was created with.
     */
    public static boolean isMainProcess() {
        return com.ss.android.common.util.ProcessUtils.isMainProcess(LauncherEntry.getAppContext());
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
