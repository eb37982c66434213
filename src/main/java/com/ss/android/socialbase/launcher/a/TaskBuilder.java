/*
 * Fluent builder for task settings; each setter stores one value and returns the builder. launch
 * passes the builder to the Launcher singleton, which assigns an id if none is set, wraps the
 * builder in a Task and returns the id. The Task constructor reads the getters once, so setter
 * calls made after launch do not reach the registered task.
 */
package com.ss.android.socialbase.launcher.a;

import com.ss.android.socialbase.launcher.b.TaskAction;
import com.ss.android.socialbase.launcher.b.TaskCondition;
import com.ss.android.socialbase.launcher.b.TaskListener;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;

import java.util.Arrays;
import java.util.List;

public class TaskBuilder {
    /**
     * 0 means unset; register then writes a generated id back here through setId.
     */
    private int id;
    private String name;
    private List<Integer> dependencies;
    private TaskThreadMode threadMode = TaskThreadMode.MAIN_POST;
    private ProcessMode processMode = ProcessMode.MAIN;
    private boolean mainProcessOnly;
    /**
     * Same default as Task; Process.setThreadPriority receives it as the thread priority.
     */
    private int priority = 10;
    private TaskAction action;
    private TaskCondition condition;
    private TaskListener listener;

    /**
     * Private; callers get instances through Task.newBuilder, which calls create.
     */
    private TaskBuilder() {
    }

    static TaskBuilder create() {
        return new TaskBuilder();
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    List<Integer> getDependencies() {
        return dependencies;
    }

    TaskThreadMode getThreadMode() {
        return threadMode;
    }

    int getPriority() {
        return priority;
    }

    TaskAction getAction() {
        return action;
    }

    TaskListener getListener() {
        return listener;
    }

    TaskCondition getCondition() {
        return condition;
    }

    ProcessMode getProcessMode() {
        return processMode;
    }

    boolean isMainProcessOnly() {
        return mainProcessOnly;
    }

    public TaskBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public TaskBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TaskBuilder setDependencies(Integer... dependencies) {
        // Arrays.asList wraps the varargs array in a fixed-size list. Calling with no arguments
        // gives an empty list and zero dependencies; passing a null array throws
        // NullPointerException.
        this.dependencies = Arrays.asList(dependencies);
        return this;
    }

    public TaskBuilder setThreadMode(TaskThreadMode threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    public TaskBuilder setProcessMode(ProcessMode processMode) {
        this.processMode = processMode;
        return this;
    }

    public TaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public TaskBuilder setAction(TaskAction action) {
        this.action = action;
        return this;
    }

    public TaskBuilder setCondition(TaskCondition condition) {
        this.condition = condition;
        return this;
    }

    public TaskBuilder setMainProcessOnly(boolean mainProcessOnly) {
        this.mainProcessOnly = mainProcessOnly;
        return this;
    }

    /**
     * Registration only stores the task. Nothing runs until launchAll, and a repeated id replaces
     * the earlier task.
     */
    public int launch() {
        return Launcher.getInstance().register(this);
    }
}
