/*
 * Stand-in for the file downloader's segment writer: reads one open response into the task's
 * temp file from the chunk's offset (from 0 when the server ignored the Range and sent it all),
 * keeping the byte counts and reporting progress. Ends early, without error, on pause or cancel;
 * a read failure or a short body throws.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.thread.ChunkDownloadRunnable;
import com.ss.android.socialbase.downloader.thread.RetryHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SegmentDownloader {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final DownloadInfo downloadInfo;
    private final HttpConnection connection;
    private final DownloadChunk chunk;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile long downloadTime;

    public SegmentDownloader(DownloadInfo downloadInfo, HttpConnection connection,
            DownloadChunk chunk, ChunkDownloadRunnable chunkRunnable, RetryHandler retryHandler) {
        this.downloadInfo = downloadInfo;
        this.connection = connection;
        this.chunk = chunk;
        this.downloadTime = chunk.getStartTime();
    }

    public void start() throws BaseException {
        long offset = chunk.getCurrentOffset();
        RandomAccessFile out = null;
        try {
            int code = connection.getResponseCode();
            long length = parseLong(connection.getResponseHeaderField("Content-Length"));
            if (code == 206) {
                String range = connection.getResponseHeaderField("Content-Range");
                long total = range == null || range.indexOf('/') < 0 ? -1
                        : parseLong(range.substring(range.indexOf('/') + 1));
                downloadInfo.setTotalBytes(total >= 0 ? total : length < 0 ? -1 : offset + length);
            } else {
                offset = 0;
                downloadInfo.setTotalBytes(length);
            }
            String eTag = connection.getResponseHeaderField("ETag");
            if (!TextUtils.isEmpty(eTag)) {
                downloadInfo.seteTag(eTag);
            }
            out = new RandomAccessFile(downloadInfo.getTempFilePath(), "rw");
            out.setLength(offset);
            out.seek(offset);
            chunk.setCurrentOffset(offset);
            downloadInfo.setCurBytes(offset);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int read;
            while (!paused && !cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                offset += read;
                chunk.setCurrentOffset(offset);
                downloadInfo.setCurBytes(offset);
                downloadTime = System.currentTimeMillis();
                if (downloadTime - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = downloadTime;
                    Downloader.notifyProgress(downloadInfo);
                }
            }
        } catch (IOException e) {
            throw new BaseException(1023, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (paused || cancelled) {
            return;
        }
        long total = downloadInfo.getTotalBytes();
        if (total >= 0 && offset != total) {
            throw new BaseException(1004, "body ended at " + offset + " of " + total + " bytes");
        }
        if (total < 0) {
            downloadInfo.setTotalBytes(offset);
        }
        Downloader.notifyProgress(downloadInfo);
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    /** The clock time (ms) the last bytes arrived, or the chunk's start time before any. */
    public long getDownloadTime() {
        return downloadTime;
    }

    private static long parseLong(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
