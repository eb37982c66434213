package com.ss.android.socialbase.launcher.action;

/**
 * The launcher's action under the name the app writes it: run() is what execute() does.
 */
public interface TaskAction extends com.ss.android.socialbase.launcher.b.TaskAction {
    void run();

    @Override
    default void execute() {
        run();
    }
}
