/*
 * A singleton over one cached thread pool. Keyed work is tracked in a map from key to its futures.
 * Each task is added before it runs and removed by its own done hook, so cancel reaches only the
 * tasks still pending or running.
 */
package com.evsaria.android.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs work on a shared background pool. Work submitted under a key can be cancelled together
 * with cancel(key); a null key means the work can't be cancelled.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool creates threads as needed, with no upper bound, and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guarded by synchronizing on the map itself. It holds only keyed tasks that are not done, and
     * a key's entry is dropped once its set is empty.
     */
    private final Map<TaskKey, Set<Future<?>>> tasks = new HashMap<>();

    /**
     * Has no fields, so keys compare by identity and each generateKey call starts a separate
     * group.
     */
    public static final class TaskKey {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static TaskExecutor inst() {
        return INSTANCE;
    }

    public TaskKey generateKey() {
        return new TaskKey();
    }

    public void execute(Runnable runnable) {
        // Not tracked, so cancel has no effect on work run through this method.
        executor.execute(runnable);
    }

    public void submit(final TaskKey key, Runnable runnable) {
        FutureTask<Void> task = new FutureTask<Void>(runnable, null) {
            @Override
            protected void done() {
                synchronized (tasks) {
                    Set<Future<?>> running = tasks.get(key);
                    if (running != null && running.remove(this) && running.isEmpty()) {
                        tasks.remove(key);
                    }
                }
            }
        };
        // The task goes into the set before the pool gets it, so a fast task's done hook cannot
        // run before its entry exists and leave it stuck in the map.
        if (key != null) {
            synchronized (tasks) {
                Set<Future<?>> running = tasks.get(key);
                if (running == null) {
                    running = new HashSet<>();
                    tasks.put(key, running);
                }
                running.add(task);
            }
        }
        executor.execute(task);
    }

    /**
     * Runs the callable in the background and sends its result, or what it threw as a
     * RuntimeException, to the handler as message `what`; nothing is sent once the key is
     * cancelled.
     */
    public <T> void submit(TaskKey key, final Handler handler, final Callable<T> callable, final int what) {
        submit(key, new Runnable() {
            @Override
            public void run() {
                // Holds either the callable's result or a RuntimeException; checked exceptions are
                // wrapped, so the handler tells outcomes apart by type.
                Object result;
                try {
                    result = callable.call();
                } catch (RuntimeException e) {
                    result = e;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that was cleared when the exception was thrown,
                    // so the check below skips the message.
                    Thread.currentThread().interrupt();
                    result = new RuntimeException(e);
                } catch (Exception e) {
                    result = new RuntimeException(e);
                }
                // cancel(true) interrupts the worker thread, and this flag is what keeps a
                // cancelled task from posting.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.obtainMessage(what, result).sendToTarget();
                }
            }
        });
    }

    public void cancel(TaskKey key) {
        Set<Future<?>> running;
        synchronized (tasks) {
            // Removing the set first means each cancelled task's done hook finds no entry for the
            // key; cancelling outside the lock keeps it short.
            running = tasks.remove(key);
        }
        if (running != null) {
            for (Future<?> task : running) {
                // Passing true interrupts tasks that are already running; tasks not yet started
                // will never run.
                task.cancel(true);
            }
        }
    }
}
