/*
 * Stand-in for the file downloader. Downloader.with(context) builds a task; download() gives it
 * an id and runs it on the download thread pool; cancel(id) stops it, and its listener hears
 * nothing more. Listener calls (onProgress, onSuccessed, onFailed) are posted to the main thread.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.thread.DownloadRunnable;
import com.ss.android.socialbase.downloader.thread.DownloadThreadPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloader {
    private static final int MAX_RUNNING = 3;
    private static volatile Downloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool(MAX_RUNNING);

    private Downloader() {
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(context);
    }

    public static Downloader getInstance(Context context) {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    public int download(DownloadTask task) {
        int id = nextId.getAndIncrement();
        task.setDownloadInfo(id);
        tasks.put(id, task);
        threadPool.submit(new DownloadRunnable(task));
        return id;
    }

    public void cancel(int id) {
        tasks.remove(id);
        threadPool.cancelTask(id);
    }

    public static void notifyProgress(final DownloadInfo info) {
        getInstance(null).post(info.getId(), false, new Call() {
            @Override
            public void on(AbsDownloadListener listener) {
                listener.onProgress(info);
            }
        });
    }

    public static void notifySuccess(final DownloadInfo info) {
        getInstance(null).post(info.getId(), true, new Call() {
            @Override
            public void on(AbsDownloadListener listener) {
                listener.onSuccessed(info);
            }
        });
    }

    public static void notifyFailed(final DownloadInfo info, final BaseException e) {
        getInstance(null).post(info.getId(), true, new Call() {
            @Override
            public void on(AbsDownloadListener listener) {
                listener.onFailed(info, e);
            }
        });
    }

    private interface Call {
        void on(AbsDownloadListener listener);
    }

    /** Posts to the main thread; a last call ends the task. A cancelled task hears nothing. */
    private void post(final int id, final boolean last, final Call call) {
        if (!tasks.containsKey(id)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask task = last ? tasks.remove(id) : tasks.get(id);
                if (task != null && task.getMainThreadListener() != null) {
                    call.on(task.getMainThreadListener());
                }
            }
        });
    }
}
