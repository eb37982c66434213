package com.ss.android.socialbase.launcher.b;

/**
 * The work of one task; an exception is reported to the task's listener.
 */
public interface TaskAction {
    void execute() throws Exception;
}
