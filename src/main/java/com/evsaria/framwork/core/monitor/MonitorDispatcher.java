/*
 * Buffers reports as Event objects that each remember one MonitorLogger call, then replays them.
 * enqueue keeps a bounded FIFO guarded by a lock on the list itself. onConfigReady takes a copy
 * and empties the list in one locked step, then calls send on each copied event outside the lock.
 * Because the loop walks the copy, an event enqueued during the drain, even by a send, goes into
 * the emptied list for a later drain and does not disturb the loop.
 */
package com.evsaria.framwork.core.monitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the reports MonitorLogger gets before MonitorManager has its config, at most 1000 (the
 * oldest go first), and hands them back to MonitorLogger, in order, once the config is ready.
 */
public class MonitorDispatcher {
    private static final MonitorDispatcher instance = new MonitorDispatcher();
    private static final int MAX_PENDING = 1000;
    private final LinkedList<Event> pending = new LinkedList<>();

    public static MonitorDispatcher getInstance() {
        return instance;
    }

    public void enqueue(Event event) {
        synchronized (pending) {
            // Checked before adding: with 1000 events held, poll drops the head and the add brings
            // the count back to 1000, so the list never grows past the cap.
            if (pending.size() >= MAX_PENDING) {
                pending.poll();
            }
            pending.add(event);
        }
    }

    public void onConfigReady() {
        List<Event> events;
        synchronized (pending) {
            // Copying and clearing under one lock means no event enqueued between the two steps is
            // lost or sent twice.
            events = new ArrayList<>(pending);
            pending.clear();
        }
        // A send that throws ends the loop, and the copied events after it are not sent, since the
        // list was already cleared.
        for (Event event : events) {
            event.send();
        }
    }

    /**
     * send is package-private, so only this package can replay an event.
     */
    public abstract static class Event {
        abstract void send();
    }

    public static class ApiEvent extends Event {
        private final String type, url, method, param;
        private final long start, duration;
        private final int responseCode;
        private final JSONObject extra;

        public ApiEvent(String type, long start, long duration, String url, String method, String param,
                        int responseCode, JSONObject extra) {
            this.type = type;
            this.start = start;
            this.duration = duration;
            this.url = url;
            this.method = method;
            this.param = param;
            this.responseCode = responseCode;
            this.extra = extra;
        }

        @Override
        void send() {
            // Only type "api_error" goes to reportApiError; any other type, null included, goes to
            // reportApi.
            if ("api_error".equals(type)) {
                MonitorLogger.reportApiError(start, duration, url, method, param, responseCode, extra);
            } else {
                MonitorLogger.reportApi(start, duration, url, method, param, responseCode, extra);
            }
        }
    }

    /**
     * kind and sum name the MonitorLogger method that made it: counter, timer or store, and
     * whether it was the summing one.
     */
    public static class CounterEvent extends Event {
        private final String category, metric, kind;
        private final float value;
        private final boolean sum;

        public CounterEvent(String category, String metric, float value, boolean sum, String kind) {
            this.category = category;
            this.metric = metric;
            this.value = value;
            this.sum = sum;
            this.kind = kind;
        }

        @Override
        void send() {
            // "store" ignores sum; "timer" picks by sum (false gives reportTimerValue); any other
            // kind, null included, picks between the two counter methods by sum, e.g. sum true
            // calls reportCounterSum.
            if ("store".equals(kind)) {
                MonitorLogger.reportStore(category, metric, value);
            } else if ("timer".equals(kind)) {
                if (sum) {
                    MonitorLogger.reportTimer(category, metric, value);
                } else {
                    MonitorLogger.reportTimerValue(category, metric, value);
                }
            } else if (sum) {
                MonitorLogger.reportCounterSum(category, metric, value);
            } else {
                MonitorLogger.reportCounter(category, metric, value);
            }
        }
    }

    public static class EventRecord extends Event {
        private final String type;
        private final JSONObject extra;

        public EventRecord(String type, JSONObject extra) {
            this.type = type;
            this.extra = extra;
        }

        @Override
        void send() {
            MonitorLogger.reportEvent(type, extra);
        }
    }

    public static class ServiceEvent extends Event {
        private final String service;
        private final int status;
        private final JSONObject metric, extra;

        public ServiceEvent(String service, int status, JSONObject metric, JSONObject extra) {
            this.service = service;
            this.status = status;
            this.metric = metric;
            this.extra = extra;
        }

        @Override
        void send() {
            MonitorLogger.reportServiceStatusDetail(service, status, metric, extra);
        }
    }
}
