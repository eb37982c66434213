/*
 * Keeps at most capacity elements in FIFO order, wrapping a LinkedList and evicting from the head
 * whenever add, addAll or offer pushes the size past the cap. All other Queue methods delegate
 * unchanged.
 */
package com.ss.android.m_videoplay.videolog;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class CappedQueue<E> implements Queue<E> {

    private LinkedList<E> items;
    private int capacity;

    public CappedQueue(int capacity) {
        // Capacity must lie between 1 and Integer.MAX_VALUE minus 1; anything else throws a
        // RuntimeException at construction.
        if (capacity <= 0 || capacity >= Integer.MAX_VALUE) {
            throw new RuntimeException("capacity over flow.");
        }
        this.capacity = capacity;
        items = new LinkedList<>();
    }

    @Override
    public boolean add(E e) {
        boolean result = items.add(e);
        if (result) {
            // Evicts the oldest entries until back at the cap. Example: capacity 3 holding a, b,
            // c; add(d) grows the list to four, then a is removed, leaving b, c, d. add still
            // returns true although an older element was dropped.
            while (size() > capacity) {
                items.remove();
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean result = items.addAll(c);
        if (result) {
            // If the collection alone exceeds capacity, its own earliest elements are evicted too:
            // adding five items to an empty capacity-3 queue keeps only the last three.
            while (size() > capacity) {
                items.remove();
            }
        }
        return result;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean contains(Object o) {

        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return items.retainAll(c);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] t) {
        return items.toArray(t);
    }

    @Override
    public boolean offer(E e) {
        boolean result = items.offer(e);
        if (result) {
            while (size() > capacity) {
                items.poll();
            }
        }
        return result;
    }

    @Override
    public E remove() {
        return items.remove();
    }

    @Override
    public E poll() {
        return items.poll();
    }

    @Override
    public E element() {
        return items.element();
    }

    @Override
    public E peek() {
        return items.peek();
    }
}
