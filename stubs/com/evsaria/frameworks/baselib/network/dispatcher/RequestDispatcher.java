/*
 * Stand-in for the network library's request dispatcher. enqueue puts a task on a queue served by
 * a few workers, higher priority first and, within one priority, in order of arrival;
 * dispatchImmediately runs it at once on a thread of its own.
 */
package com.evsaria.frameworks.baselib.network.dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class RequestDispatcher {
    private static final int WORKERS = 4;
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor queue = new ThreadPoolExecutor(WORKERS, WORKERS, 30,
            TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    private final ExecutorService immediate = Executors.newCachedThreadPool();

    private RequestDispatcher() {
        queue.allowCoreThreadTimeOut(true);
    }

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(IRequest request) {
        queue.execute(new Queued(request, sequence.getAndIncrement()));
    }

    public void dispatchImmediately(IRequest request) {
        immediate.execute(request);
    }

    private static final class Queued implements Runnable, Comparable<Queued> {
        private final IRequest request;
        private final long order;

        Queued(IRequest request, long order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public void run() {
            request.run();
        }

        @Override
        public int compareTo(Queued other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
