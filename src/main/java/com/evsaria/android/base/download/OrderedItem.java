/*
 * Mutable holder of a long sort key and an int priority. Ordering uses only the sort key, in
 * ascending order; priority plays no part in comparisons.
 */
package com.evsaria.android.base.download;

public class OrderedItem implements Comparable {
    private long sortKey;
    private int priority;

    public int compareKey(OrderedItem other) {
        // Explicit comparisons avoid casting a long difference to int, which could overflow and
        // flip the sign. For example, keys 5 and 9 give -1.
        return this.sortKey < other.getSortKey() ? -1 : (this.sortKey > other.getSortKey() ? 1 : 0);
    }

    @Override
    public int compareTo(Object orderedItem) {
        // An argument that is not an OrderedItem throws ClassCastException, and null fails inside
        // compareKey.
        return compareKey((OrderedItem) orderedItem);
    }


    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
