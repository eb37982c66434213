/*
 * Gives callers a small facade over the MonitorCollector obtained for the application context:
 * each record call drops empty names or types before forwarding, and flush and setEnabled pass
 * straight through. A reporter built with a listener registers itself with LogSender, so the
 * listener is told after each pass of the sender loop, on that thread.
 */
package com.evsaria.frameworks.core.monitor;

import android.content.Context;
import android.text.TextUtils;

public class MonitorReporter implements LogSender.FlushListener {

    public static interface ReportListener {
        void onFlushed();
    }

    private MonitorCollector collector;
    /**
     * Static, so each new reporter replaces the listener for every reporter; one constructed with
     * null silences those registered earlier.
     */
    private static ReportListener listener;

    @Override
    public void onFlush() {
        if (listener != null) {
            listener.onFlushed();
        }
    }

    public MonitorReporter(Context context, ReportListener reportListener) {
        collector = MonitorCollector.getInstance(context.getApplicationContext());
        listener = reportListener;
        if (listener != null) {
            // Registration is skipped without a listener; addFlushListener ignores a reporter
            // already in the list.
            LogSender.addFlushListener(this);
        }
    }

    public void recordTimer(String namespace, String name, float value) {
        // A missing collector or empty namespace or name makes the call a no-op; the same check
        // guards the other metric methods.
        if (collector == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(name)) {
            return;
        }

        collector.recordTimer(namespace, name, value);
    }

    public void recordCounter(String namespace, String name, float value) {
        if (collector == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(name)) {
            return;
        }

        collector.recordCounter(namespace, name, value);
    }

    public void recordStore(String namespace, String name, float value) {
        if (collector == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(name)) {
            return;
        }

        collector.recordStore(namespace, name, value);
    }

    public void recordGauge(String namespace, String name, float value) {
        if (collector == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(name)) {
            return;
        }

        collector.recordGauge(namespace, name, value);
    }

    public void recordSample(String namespace, String name, float value) {
        if (collector == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(name)) {
            return;
        }

        collector.recordSample(namespace, name, value);
    }

    public void recordLog(String type, String value) {
        // Unlike the metric methods, an empty value is also rejected here.
        if (collector == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
            return;
        }

        collector.recordLog(type, value);
    }

    public void flush() {
        if (collector == null) {
            return;
        }

        collector.flush();
    }

    public void setEnabled(boolean enabled) {
        if (collector != null) {
            collector.setEnabled(enabled);
        }
    }
}
