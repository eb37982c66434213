package com.ss.android.socialbase.downloader.thread;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;

/**
 * One download task on the pool. It runs a single chunk from byte 0 into the temp file. Each URL
 * gets the task's retry count of extra connections; once they are spent, the next backup URL is
 * used from byte 0 with a fresh count. When the chunk ends, the temp file becomes savePath/name
 * and the listener hears success, or it hears the last failure. A cancelled task deletes its temp
 * file; a paused one keeps it.
 */
public class DownloadRunnable implements Runnable, RetryHandler {
    private final DownloadTask task;
    private final DownloadInfo downloadInfo;
    private final DownloadChunk chunk;
    private volatile boolean active;
    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile ChunkDownloadRunnable chunkRunnable;
    private volatile BaseException error;
    private int retries;

    public DownloadRunnable(DownloadTask task) {
        this.task = task;
        this.downloadInfo = task.getDownloadInfo();
        this.chunk = new DownloadChunk(System.currentTimeMillis());
    }

    public int getId() {
        return downloadInfo.getId();
    }

    public void prepare() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void run() {
        try {
            if (cancelled || paused) {
                return;
            }
            File target = new File(downloadInfo.getTargetFilePath());
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                Downloader.notifyFailed(downloadInfo,
                        new BaseException(1001, "can't create save dir " + dir));
                return;
            }
            chunkRunnable = new ChunkDownloadRunnable(chunk, task, this);
            // A cancel that came before chunkRunnable was set could not reach it.
            if (cancelled || paused) {
                return;
            }
            chunkRunnable.run();
            File temp = new File(downloadInfo.getTempFilePath());
            if (cancelled) {
                temp.delete();
                return;
            }
            if (paused) {
                return;
            }
            if (error != null) {
                Downloader.notifyFailed(downloadInfo, error);
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                Downloader.notifyFailed(downloadInfo,
                        new BaseException(1001, "can't move " + temp + " to " + target));
                return;
            }
            Downloader.notifySuccess(downloadInfo);
        } finally {
            active = false;
        }
    }

    @Override
    public boolean canRetry(BaseException e) {
        return !cancelled && !paused
                && (retries < downloadInfo.getRetryCount() || downloadInfo.hasNextBackUpUrl());
    }

    @Override
    public RetryCheckStatus checkRetry(BaseException e, long validDownloadTime) {
        if (retries < downloadInfo.getRetryCount()) {
            retries++;
            return RetryCheckStatus.CONTINUE;
        }
        if (downloadInfo.useNextBackUpUrl()) {
            retries = 0;
            chunk.setCurrentOffset(0);
            downloadInfo.setCurBytes(0);
            downloadInfo.seteTag(null);
            return RetryCheckStatus.CONTINUE;
        }
        error = e;
        return RetryCheckStatus.RETURN;
    }

    @Override
    public void handleError(BaseException e) {
        error = e;
    }

    public void pause() {
        paused = true;
        ChunkDownloadRunnable runnable = chunkRunnable;
        if (runnable != null) {
            runnable.pause();
        }
    }

    public void cancel() {
        cancelled = true;
        ChunkDownloadRunnable runnable = chunkRunnable;
        if (runnable != null) {
            runnable.cancel();
        }
    }
}
