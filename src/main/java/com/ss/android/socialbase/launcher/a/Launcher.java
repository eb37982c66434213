/*
 * Runs the registered startup tasks. register stores each Task by id in insertion order. launchAll
 * hands each task to dispatch, which either skips it or wraps it in a TaskRunnable and sends it to
 * the main looper, a cached IO pool or a CPU-sized pool, according to its thread mode. A shared
 * pendingCount starts at the number of tasks and is decremented by skipped and finished tasks;
 * reaching zero calls the finish listener. A finished task counts down the ready latch of each
 * task that lists it, so every task must be registered before launchAll.
 */
package com.ss.android.socialbase.launcher.a;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.launcher.b.FinishListener;
import com.ss.android.socialbase.launcher.b.IdleTask;
import com.ss.android.socialbase.launcher.b.TaskCondition;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;
import com.ss.android.socialbase.launcher.d.NamedThreadFactory;
import com.ss.android.socialbase.launcher.e.ProcessUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Launcher {
    /**
     * Core threads plus one. It is used as both core and maximum size, and because the queue is
     * unbounded the pool never grows past this.
     */
    private static final int cpuPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static volatile Launcher instance = null;
    private Map<Integer, Task> tasks = new LinkedHashMap<>();
    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicInteger taskIdSeq = new AtomicInteger(0);

    private Handler mainHandler;
    private ExecutorService ioExecutor;
    private ThreadPoolExecutor cpuExecutor;

    private Launcher() {
        mainHandler = new Handler(Looper.getMainLooper());
        ioExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("Launcher-IO"));
        cpuExecutor = new ThreadPoolExecutor(cpuPoolSize, cpuPoolSize,
                5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("Launcher-CPU"));
        // Idle core threads also end after the 5-second keep-alive, so an idle pool holds no
        // threads.
        cpuExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Double-checked locking; the volatile field makes the new instance visible to other threads.
     */
    static Launcher getInstance() {
        if (instance == null) {
            synchronized (Launcher.class) {
                if (instance == null) {
                    instance = new Launcher();
                }
            }
        }
        return instance;
    }

    /**
     * 前置任务完成后，释放依赖它的tasks
     */
    void releaseDependents(Task task) {
        if (task == null) return;
        int id = task.getId();
        // Each task whose dependency list contains this id gets its ready latch counted down once;
        // the break stops at the first match. For example, if task 3 depends on [1, 2], finishing
        // task 1 leaves its latch at 1 and finishing task 2 releases it.
        for (Integer k : tasks.keySet()) {
            if (k == id) {
                //前置任务，直接跳过
                continue;
            }
            Task value = tasks.get(k);
            if (value == null || value.getId() == id) {
                continue;
            }
            List<Integer> deps = value.getDependencies();
            if (deps == null || deps.size() == 0) {
                continue;
            }
            for (Integer i : deps) {
                if (i == id) {
                    //这个任务依赖task，ready的count数可以减1
                    value.countDownReady();
                    break;
                }
            }
        }
    }

    void notifyFinish() {
        FinishListener l = LauncherEntry.getFinishListener();
        if (l != null) {
            l.onFinish();
        }
    }

    private void dispatch(Task task, AtomicInteger pendingCount) {
        if (task == null) return;
        //带此标记的任务，仅在开关打开时加载
        if (task.isMainProcessOnly() && !LauncherEntry.isDebugMode()) {
            skipTask(pendingCount);
            return;
        }
        //可选加载条件
        TaskCondition c = task.getCondition();
        if (c != null && !c.isSatisfied()) {
            skipTask(pendingCount);
            return;
        }
        //仅主进程加载
        if (task.getProcessMode() == ProcessMode.MAIN && !ProcessUtils.isMainProcess()) {
            skipTask(pendingCount);
            return;
        }
        // A task that passes all three checks gets a runnable that shares this launch's
        // pendingCount.
        TaskRunnable r = new TaskRunnable(Launcher.getInstance(), task, pendingCount);
        TaskThreadMode tm = task.getThreadMode();
        if (tm == TaskThreadMode.MAIN_POST) {
            mainHandler.post(r);
        } else if (tm == TaskThreadMode.MAIN_RIGHT_NOW) {
            runOnMain(r);
        } else if (tm == TaskThreadMode.IO_INTENSIVE) {
            ioExecutor.execute(r);
        } else if (tm == TaskThreadMode.CPU_INTENSIVE) {
            cpuExecutor.execute(r);
        } else if (tm == TaskThreadMode.MIX_POST_FOR_MAIN_PROCESS) {
            if (ProcessUtils.isMainProcess()) {
                mainHandler.post(r);
            } else {
                //其他进程启动任务时，优先向主线程发起执行
                runOnMain(r);
            }
            cpuExecutor.execute(r);
        } else if (tm == TaskThreadMode.MIX_IO_FOR_MAIN_PROCESS) {
            if (ProcessUtils.isMainProcess()) {
                ioExecutor.execute(r);
            } else {
                runOnMain(r);
            }
        } else if (tm == TaskThreadMode.MIX_CPU_FOR_MAIN_PROCESS) {
            if (ProcessUtils.isMainProcess()) {
                cpuExecutor.execute(r);
            } else {
                runOnMain(r);
            }
        }
    }

    private void skipTask(AtomicInteger pendingCount) {
        if (pendingCount.decrementAndGet() == 0) {
            notifyFinish();
        }
    }

    /**
     * On the main thread the task runs inline, so a MAIN_RIGHT_NOW task blocks dispatch until it
     * returns, including its wait in awaitReady. From other threads the task is posted instead.
     */
    private void runOnMain(TaskRunnable task) {
        if (task != null) {
            if (ProcessUtils.isMainThread()) {
                //主线程，直接运行
                task.run();
            } else {
                //子线程，先加入主线程排队
                mainHandler.post(task);
            }
        }
    }

    int register(TaskBuilder taskBuilder) {
        if (taskBuilder == null) {
            return 0;
        }
        int id = taskBuilder.getId();
        // An id of 0 means none was set, so the next value from the sequence is used. A
        // caller-chosen id that equals an existing key replaces the earlier task in the map.
        if (id == 0) {
            id = taskIdSeq.addAndGet(1);
            taskBuilder.setId(id);
        }
        Task task = new Task(taskBuilder);
        tasks.put(id, task);
        return id;
    }

    private void startIdleTimer() {
        final IdleTask idleTask = LauncherEntry.getIdleTask();
        if (idleTask != null) {
            long idleMillis = LauncherEntry.getIdleTimeout();
            // Zero or a negative value falls back to 60 000 ms, one minute.
            if (idleMillis <= 0) {
                idleMillis = 60 * 1000;
            }
            started.set(false);
            // Countdown and interval are the same value, so onIdle runs once, after idleMillis.
            new CountDownTimer(idleMillis, idleMillis) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    idleTask.onIdle();
                }
            }.start();
        }
    }

    void launchAll() {
        // With nothing registered, no idle timer starts and the finish callback is never called.
        if (tasks == null || tasks.size() == 0) return;
        startIdleTimer();
        onLaunchStart();
        AtomicInteger pendingCount = new AtomicInteger(tasks.size());
        for (Integer key : tasks.keySet()) {
            Task t = tasks.get(key);
            if (t == null) {
                continue;
            }
            dispatch(t, pendingCount);
        }
    }

    private void onLaunchStart() {
        //预留接口
    }

    /**
     * An unknown id reports false, the same answer as a registered task that has not finished.
     */
    boolean isFinished(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            return task.isFinished();
        }
        return false;
    }
}
