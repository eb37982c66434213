/*
 * Builds Fresco's memory-cache limits from the heap class that ActivityManager reports in
 * megabytes, and recomputes them on each get call. One byte size serves as both the total cache
 * size and the eviction-queue size.
 */
package com.evsaria.android.shell.fresco;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's bitmap memory cache from the heap the system gives the app: a quarter of it,
 * with a floor for small heaps.
 */
public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 256;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

    private final ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int size = getMaxCacheSize();
        return new MemoryCacheParams(size, MAX_CACHE_ENTRIES, size, MAX_EVICTION_QUEUE_ENTRIES,
                MAX_CACHE_ENTRY_SIZE);
    }

    private int getMaxCacheSize() {
        // The long multiply and the clamp keep a large memory class from overflowing int; for
        // example, 192 gives 201326592 bytes.
        int heap = (int) Math.min((long) activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        // Below 32 MB the cache gets 4 MB and below 64 MB it gets 6 MB; a 64 MB heap gets 16 MB
        // and a 256 MB heap gets 64 MB.
        if (heap < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (heap < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        }
        return heap / 4;
    }
}
