/*
 * Declares callbacks for a task's start, coded errors, ready dependencies and timing.
 */
package com.ss.android.socialbase.launcher.b;

public interface TaskListener {
    void onStart();

    void onError(Throwable throwable, int code);

    void onDependenciesReady();

    void onTaskCost(String name, long start, long end, long cost);
}
