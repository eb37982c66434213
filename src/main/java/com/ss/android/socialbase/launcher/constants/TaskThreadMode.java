/*
 * Lists seven thread modes a task can be given through LauncherTaskBuilder.setThreadMode.
 */
package com.ss.android.socialbase.launcher.constants;

public enum TaskThreadMode {
    MAIN_POST,
    MAIN_RIGHT_NOW,
    IO_INTENSIVE,
    CPU_INTENSIVE,
    MIX_POST_FOR_MAIN_PROCESS,
    MIX_IO_FOR_MAIN_PROCESS,
    MIX_CPU_FOR_MAIN_PROCESS
}
