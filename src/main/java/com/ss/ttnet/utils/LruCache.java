/*
 * Keeps a positive size bound, an insertion-ordered LinkedHashMap and hit and miss counters, and
 * reports them as a summary string.
 */
package com.ss.ttnet.utils;

import java.util.LinkedHashMap;

public class LruCache<K, V>
{
    private int maxSize;
    private final LinkedHashMap<K, V> map;

    private int hitCount;
    private int missCount;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<K,V>(0, 0.75F, false);
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // The percentage is an integer rounded down and is zero when nothing was looked up: 3 hits
        // and 1 miss give 300 / 4 = 75.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
