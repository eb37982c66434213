/*
 * Stand-in for the file downloader's chunk: the byte offset the next connection resumes from, and
 * the clock time (ms) the chunk started, against which download time is measured.
 */
package com.ss.android.socialbase.downloader.model;

public class DownloadChunk {
    private final long startTime;
    private volatile long currentOffset;

    public DownloadChunk(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }
}
