/*
 * Runs one task on whichever thread it was dispatched to. It sets that thread to the task's
 * priority, blocks until the dependencies finish, executes the action, marks the task finished and
 * releases dependents, then restores the priority. Listener callbacks report start, readiness,
 * errors and elapsed time. The runnable or skip that brings the shared pendingCount to zero
 * triggers the launcher's finish listener.
 */
package com.ss.android.socialbase.launcher.a;

import android.os.Process;
import android.os.SystemClock;

import com.ss.android.socialbase.launcher.b.TaskAction;
import com.ss.android.socialbase.launcher.b.TaskListener;
import com.ss.android.socialbase.launcher.c.TaskTracer;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskRunnable implements Runnable {
    private Task task;
    private AtomicInteger pendingCount;
    private Launcher launcher;

    public TaskRunnable(Launcher launcher, Task task, AtomicInteger pendingCount) {
        this.launcher = launcher;
        this.task = task;
        this.pendingCount = pendingCount;
    }

    @Override
    public void run() {
        if (task == null) return;
        TaskTracer.beginTask(task.getName());
        TaskAction action = task.getAction();
        // Without an action the method returns here, before the task is marked finished and before
        // pendingCount is decremented.
        if (action == null) return;
        // Saved so that a pooled or main thread gets its own priority back afterwards.
        int originalPriority = Process.getThreadPriority(Process.myTid());
        Process.setThreadPriority(task.getPriority());
        long start = SystemClock.elapsedRealtime();
        TaskListener l = task.getListener();
        if (l != null) {
            l.onStart();
        }
        try {
            task.awaitReady();
        } catch (InterruptedException e) {
            if (l != null) {
                l.onError(e, 1001);
            }
        }
        if (l != null) {
            l.onDependenciesReady();
        }
        try {
            action.execute();
        } catch (Exception e) {
            if (l != null) {
                l.onError(e, 1001);
            }
        }
        // Runs even when the action threw, so tasks that depend on a failed task are still
        // released.
        task.markFinished();
        if (launcher != null) {
            launcher.releaseDependents(task);
        }
        long end = SystemClock.elapsedRealtime();
        if (l != null) {
            //回调给上层，做性能统计
            l.onTaskCost(task.getName(), start, end, end - start);
        }
        Process.setThreadPriority(originalPriority);
        if (pendingCount.decrementAndGet() == 0) {
            if (launcher != null) {
                launcher.notifyFinish();
            }
        }
    }
}
