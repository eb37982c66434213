/*
 * Holds one process-wide set of trimmables, reached through getInstance. Fresco adds and removes
 * its caches in that set, and app code calls trimMemory with a MemoryTrimType to walk it.
 */
package com.evsaria.android.shell.fresco;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fresco's caches register here; trimMemory passes the app's trim level on to each of them.
 */
public class MemoryTrimRegistry implements MemoryTrimmableRegistry {
    private static final MemoryTrimRegistry instance = new MemoryTrimRegistry();
    /**
     * A copy-on-write set lets registration happen while trimMemory is looping, because each loop
     * iterates a snapshot. It also holds each trimmable once, however often it registers.
     */
    private final Set<MemoryTrimmable> trimmables = new CopyOnWriteArraySet<>();

    public static MemoryTrimRegistry getInstance() {
        return instance;
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }

    public void trimMemory(MemoryTrimType type) {
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(type);
        }
    }
}
