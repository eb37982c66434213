/*
 * Builds threads named from a fixed prefix and a counter shared by every thread this factory
 * makes.
 */
package com.ss.android.socialbase.launcher.d;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread prefix-n, n counting from 1.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Daemon status and priority are inherited from the thread calling newThread, as Thread's
        // constructor does.
        return new Thread(r, prefix + "-" + count.incrementAndGet());
    }
}
