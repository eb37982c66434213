/*
 * Runs DownloadRunnable tasks on a fixed-size ThreadPoolExecutor and keeps them in a SparseArray
 * keyed by id, so they can be queried, paused or cancelled. submit prepares each runnable,
 * registers it and executes it. purgeInactive replaces the map with one holding only active
 * runnables; it runs periodically from submit and before every pause, cancel and id listing. The
 * executor is a static field that each constructor call replaces, so it is shared by every
 * instance.
 */
package com.ss.android.socialbase.downloader.thread;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池类- 这个线程池主要是用来执行下载任务时使用的
 * <p>
 *     内部有两个属性：
 *     executor: static修饰，每次构造时重新创建。
 *     submitCount：默认为0， 用于记录提交了多少个任务（submit方法会自增）
 *     runnables：SparseArray的一个对象，用于记录Runnable和runnable的id的关系
 * </p>
 * <p>
 *     构造函数：
 *     executor是ThreadPoolExecutor的一个对象，仅此。
 * </p>
 * <p>
 *     submit方法：该方法是提交下载任务的主要方法，参数是DownloadRunnable的一个任务。
 * </p>
 *
 */
public class DownloadThreadPool {

    /**
     * Static and reassigned in each constructor, so every instance submits to the executor created
     * last.
     */
    private static ThreadPoolExecutor executor;
    /**
     * 提交总数
     */
    private int submitCount = 0;

    /**
     * SparseArray对象，里面存储的内容是DownloadRunnable，key为runnable的id
     */
    private SparseArray<DownloadRunnable> runnables ;

    public DownloadThreadPool(int maxRunningCount) {
        runnables = new SparseArray<>();
        // Core and maximum sizes are equal, so the pool size is fixed; the unbounded queue makes
        // extra tasks wait instead of being rejected.
        executor = new ThreadPoolExecutor(maxRunningCount, maxRunningCount,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("DownloadThreadPool-fixed", true));
        // Idle threads, core ones included, end after 60 seconds, so an idle pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 执行多个任务可提交到此线程池，如果达到500个任务则执行回收机制
     */
    public void submit(DownloadRunnable runnable) {
        runnable.prepare();
        synchronized (this) {
            // Registered before execute, so isRunning and pauseTask can find it as soon as it is
            // queued; a repeated id replaces the earlier entry.
            runnables.put(runnable.getId(), runnable);
        }
        try {
            executor.execute(runnable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The counter reaches 500 after 500 submits, so the 501st submit purges and resets it to
        // 0.
        if (submitCount >= 500) {
            purgeInactive();
            submitCount = 0;
        } else {
            submitCount++;
        }
    }

    /**
     * 在submit提交的时候，如果提交的次数达到500，则开始对任务进行回收
     */
    private synchronized void purgeInactive() {
        // Builds a new array instead of removing while iterating, so the keyAt indices stay valid.
        final SparseArray<DownloadRunnable> runnables = new SparseArray<>();
        int size = this.runnables.size();
        int key;
        DownloadRunnable runnable;
        for(int i = 0;i < size;i++){
            //根据i来找到key,从0到size
            key = this.runnables.keyAt(i);
            runnable = this.runnables.get(key);
            if(runnable.isActive()){
                runnables.put(key,runnable);
            }
        }
        this.runnables = runnables;
    }

    /**
     * Returns false for an unknown id or an empty map.
     */
    public boolean isRunning(int id) {
        boolean running = false;
        //这里保证runnables的size大于0的时候才去寻找
        if (runnables != null && runnables.size() > 0) {
            DownloadRunnable runnable = runnables.get(id);
            if (runnable != null) {
                running = runnable.isActive();
            }
        }
        return running;
    }

    public void pauseTask(int id) {
        // 在pause之前，先查看所有的有效线程，然后将他们放入新的列表
        purgeInactive();
        synchronized (this) {
            DownloadRunnable runnable = runnables.get(id);
            if (runnable != null) {
                runnable.pause();
                // Removing from the executor drops a task that has not started; one already
                // running is left to react to pause.
                executor.remove(runnable);
            }
            //无论是否找到任务，都从管理列表中清除此ID
            runnables.remove(id);
        }
    }

    public void cancelTask(int id) {
        purgeInactive();
        synchronized (this) {
            DownloadRunnable runnable = runnables.get(id);
            if (runnable != null) {
                runnable.cancel();
                executor.remove(runnable);
            }
            // The id is dropped whether or not a runnable was found.
            runnables.remove(id);
        }
    }

    /**
     * Lists ids of active runnables only, because the purge runs first.
     */
    public synchronized List<Integer> getRunningIds() {
        purgeInactive();
        final List<Integer> ids = new ArrayList<>();
        int size = runnables.size();
        int key;
        DownloadRunnable runnable;
        for(int i = 0;i<size;i++){
            key = runnables.keyAt(i);
            runnable = runnables.get(key);
            if(runnable != null){
                ids.add(runnable.getId());
            }
        }
        return ids;
    }
}
