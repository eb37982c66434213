/*
 * Makes threads for a pool. Each is named from the given name and a shared counter, and all are
 * daemon or all are not, as set at construction.
 */
package com.ss.android.socialbase.downloader.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after the pool plus a running number, e.g. "DownloadThreadPool-fixed-1".
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM running once all non-daemon threads have ended.
        thread.setDaemon(daemon);
        return thread;
    }
}
