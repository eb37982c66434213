/*
 * Stand-in for the common utility library's MaxSizeLinkedHashMap: drops the eldest entry once it
 * holds more than its maximum.
 */
package com.evsaria.common.utility.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaxSizeLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public MaxSizeLinkedHashMap(int initialCapacity, int maxSize) {
        super(initialCapacity);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
