/*
 * Stand-in for the common utility library's WeakContainer: holds its items weakly and iterates
 * over those still alive.
 */
package com.evsaria.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakContainer<T> implements Iterable<T> {
    private final Map<T, Boolean> items = new WeakHashMap<>();

    public synchronized void add(T item) {
        items.put(item, Boolean.TRUE);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }

    /**
     * Iterates over a snapshot, so items may be added or removed meanwhile.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        List<T> live = new ArrayList<>(items.keySet());
        return live.iterator();
    }
}
