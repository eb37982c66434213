/*
 * Records what a download reports, for the tests in this package to inspect. Progress calls that
 * follow each other collapse into one "progress" entry, so event lists compare by sequence, not by
 * how many progress calls came. Success or failure stores the info, and awaitEnd polls for that.
 */
package com.ss.android.socialbase.downloader;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * Keeps what a download tells its listener, in order, and waits for its end.
 */
class RecordingListener extends AbsDownloadListener {
    final List<String> events = new CopyOnWriteArrayList<>();
    volatile DownloadInfo info;
    volatile BaseException error;
    volatile long lastProgress;

    @Override
    public void onProgress(DownloadInfo downloadInfo) {
        lastProgress = downloadInfo.getCurBytes();
        // Adds "progress" only when the last entry is something else, so progress, progress,
        // success records as ["progress", "success"].
        if (events.isEmpty() || !events.get(events.size() - 1).equals("progress")) {
            events.add("progress");
        }
    }

    @Override
    public void onSuccessed(DownloadInfo downloadInfo) {
        info = downloadInfo;
        events.add("success");
    }

    @Override
    public void onFailed(DownloadInfo downloadInfo, BaseException e) {
        info = downloadInfo;
        error = e;
        events.add("failed");
    }

    void awaitEnd() throws InterruptedException {
        // Only onSuccessed and onFailed set info, so a non-null info marks the end. The loop gives
        // up after 200 × 25 ms ≈ 5 s.
        for (int i = 0; i < 200 && info == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("download ended", info != null);
    }
}
