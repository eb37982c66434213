/*
 * Public entry point. It keeps launch settings in static fields that Launcher reads, and forwards
 * launchAll and isFinished to the Launcher singleton. Only the context passed on the first
 * getInstance call is stored; later calls return the existing instance unchanged.
 */
package com.ss.android.socialbase.launcher.a;

import android.content.Context;

import com.ss.android.socialbase.launcher.b.FinishListener;
import com.ss.android.socialbase.launcher.b.IdleTask;

public class LauncherEntry {

    private static volatile LauncherEntry instance = null;
    private static IdleTask idleTask;
    /**
     * Five minutes, 300 000 ms; Launcher replaces only values of zero or less with one minute.
     */
    private static long idleTimeoutMs = 5 * 60 * 1000;
    private static Context appContext;
    private static FinishListener finishListener;
    private static boolean debugMode;

    private LauncherEntry(Context context) {
        appContext = context;
    }

    public static LauncherEntry getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherEntry.class) {
                if (instance == null) {
                    instance = new LauncherEntry(context);
                }
            }
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static, so the flag applies to every caller, and it lets main-process-only tasks run.
     * Returns this so calls can be chained.
     */
    public LauncherEntry setDebugMode(boolean debug) {
        LauncherEntry.debugMode = debug;
        return this;
    }

    public void launchAll() {
        Launcher.getInstance().launchAll();
    }

    static long getIdleTimeout() {
        return idleTimeoutMs;
    }

    static boolean isDebugMode() {
        return debugMode;
    }

    static IdleTask getIdleTask() {
        return idleTask;
    }

    static FinishListener getFinishListener() {
        return finishListener;
    }

    /**
     * @return 是否执行结束
     */
    public boolean isFinished(int taskId) {
        return Launcher.getInstance().isFinished(taskId);
    }
}
