/*
 * Holds one task's settings, copied from a TaskBuilder, plus two latches and a finished flag that
 * the running thread and Launcher share. readyLatch starts at the number of dependencies and is
 * counted down as each one finishes; awaitReady blocks until it reaches zero. markFinished sets
 * the flag that isFinished reports and releases doneLatch.
 */
package com.ss.android.socialbase.launcher.a;

import com.ss.android.socialbase.launcher.b.TaskAction;
import com.ss.android.socialbase.launcher.b.TaskCondition;
import com.ss.android.socialbase.launcher.b.TaskListener;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Task {
    private String name;
    /**
     * These defaults remain only when the constructor gets a null builder; otherwise the builder's
     * values replace them, nulls included.
     */
    private TaskThreadMode threadMode = TaskThreadMode.MAIN_POST;
    private ProcessMode processMode = ProcessMode.MAIN;
    private boolean mainProcessOnly;
    /**
     * Passed unchanged to Process.setThreadPriority, where larger values mean lower priority.
     */
    private int priority = 10;
    private List<Integer> dependencies;
    /**
     * Its count equals the dependency list size, duplicates included. releaseDependents counts
     * down at most once for each finished dependency, so a list like [1, 1] stays at 1 after task
     * 1 finishes.
     */
    private CountDownLatch readyLatch;
    /**
     * Counted down in markFinished; no method here waits on it.
     */
    private CountDownLatch doneLatch;
    private AtomicBoolean finished = new AtomicBoolean(false);
    private TaskCondition condition;
    private TaskListener listener;
    private int id;
    private TaskAction action;

    public Task(TaskBuilder taskBuilder) {
        // A null builder leaves id at 0 and both latches null, so awaitReady on such a task throws
        // NullPointerException.
        if (taskBuilder == null) {
            return;
        }
        id = taskBuilder.getId();
        name = taskBuilder.getName();
        dependencies = taskBuilder.getDependencies();
        threadMode = taskBuilder.getThreadMode();
        processMode = taskBuilder.getProcessMode();
        mainProcessOnly = taskBuilder.isMainProcessOnly();
        priority = taskBuilder.getPriority();
        listener = taskBuilder.getListener();
        condition = taskBuilder.getCondition();
        action = taskBuilder.getAction();

        initLatches();
    }

    private void initLatches() {
        // With no dependencies the latch starts at zero, so awaitReady returns at once.
        int deps = 0;
        if (dependencies != null) {
            deps = dependencies.size();
        }
        readyLatch = new CountDownLatch(deps);
        doneLatch = new CountDownLatch(1);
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

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    TaskThreadMode getThreadMode() {
        return threadMode;
    }

    ProcessMode getProcessMode() {
        return processMode;
    }

    int getPriority() {
        return priority;
    }

    List<Integer> getDependencies() {
        return dependencies;
    }

    void awaitReady() throws InterruptedException {
        readyLatch.await();
    }

    boolean isMainProcessOnly() {
        return mainProcessOnly;
    }

    void countDownReady() {
        readyLatch.countDown();
    }

    void markFinished() {
        finished.set(true);
        doneLatch.countDown();
    }

    boolean isFinished() {
        return finished.get();
    }

    public static TaskBuilder newBuilder() {
        return TaskBuilder.create();
    }
}
