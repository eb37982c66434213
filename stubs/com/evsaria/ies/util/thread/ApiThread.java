/*
 * Stand-in for the ies utility library's ApiThread: a task for network calls, run on a shared
 * pool when submitted.
 */
package com.evsaria.ies.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ApiThread implements Runnable {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public enum Priority {
        NORMAL
    }

    public ApiThread(String name, Priority priority) {
    }

    public void submit() {
        POOL.execute(this);
    }
}
