package com.ss.android.socialbase.launcher.constants;

/**
 * MAIN: the task runs only in the main process; ALL: in every process.
 */
public enum ProcessMode {
    MAIN, ALL
}
