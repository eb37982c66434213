/*
 * Wraps the TaskBuilder from Task.newBuilder in chained setters. Each setter forwards its value to
 * the inner builder and returns this; commit calls launch on it and returns the int it gives.
 */
package com.ss.android.socialbase.launcher.task;

import com.ss.android.socialbase.launcher.a.Task;
import com.ss.android.socialbase.launcher.a.TaskBuilder;
import com.ss.android.socialbase.launcher.action.TaskAction;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;

/**
 * The builder the app commits its tasks through; commit registers the task with the launcher,
 * and LauncherEntry.launchAll dispatches every registered task.
 */
public class LauncherTaskBuilder {
    /**
     * Each instance owns one inner builder, so every setter and commit on it act on that same
     * builder.
     */
    private final TaskBuilder builder = Task.newBuilder();

    public static LauncherTaskBuilder newBuilder() {
        return new LauncherTaskBuilder();
    }

    public LauncherTaskBuilder setId(int id) {
        builder.setId(id);
        return this;
    }

    public LauncherTaskBuilder setName(String name) {
        builder.setName(name);
        return this;
    }

    public LauncherTaskBuilder setProcessMode(ProcessMode processMode) {
        builder.setProcessMode(processMode);
        return this;
    }

    public LauncherTaskBuilder setThreadMode(TaskThreadMode threadMode) {
        builder.setThreadMode(threadMode);
        return this;
    }

    public LauncherTaskBuilder setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /**
     * The Integer varargs array is passed to the inner builder unchanged.
     */
    public LauncherTaskBuilder setDependencies(Integer... dependencies) {
        builder.setDependencies(dependencies);
        return this;
    }

    /**
     * Takes the app's TaskAction, whose execute() calls run(), so run() is the task's work.
     */
    public LauncherTaskBuilder setAction(TaskAction action) {
        builder.setAction(action);
        return this;
    }

    public int commit() {
        return builder.launch();
    }
}
