/*
 * Blocking queue with capacity one whose insertions first clear any pending element, so a consumer
 * only ever takes the most recent item; a ThreadPoolExecutor can use it to drop stale waiting
 * tasks.
 */
package com.evsaria.android.m_gallery.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 *
 * 一个只能放一个元素的队列，当有新元素放入时，清空队列，只保留最新放入的
 * @param <E>
 */
public class SingleBlockingQueue<E> extends ArrayBlockingQueue<E> {
    public SingleBlockingQueue() {
        super(1);
    }

    @Override
    public boolean offer(E e) {
        clear();
        return super.offer(e);
    }

    @Override
    public void put(E e) throws InterruptedException {
        clear();
        super.put(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        clear();
        return super.offer(e, timeout, unit);
    }
}
