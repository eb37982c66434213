/*
 * Stand-in for TaskExecutor of the core thread library: runs ThreadTasks on a shared pool of
 * daemon threads.
 */
package com.evsaria.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "core-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(ThreadTask task) {
        pool.execute(task);
    }

    public void submit(ThreadTask task) {
        pool.submit(task);
    }
}
