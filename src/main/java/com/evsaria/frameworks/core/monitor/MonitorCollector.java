package com.evsaria.frameworks.core.monitor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One per process: puts metrics and logs on the queue of its LogSender thread, which stores them
 * in MonitorDb and uploads them through LogUploader. A metric is stored as
 * {"type": namespace, "key": name, "value": value} under "count", "timer" or "store".
 */
public class MonitorCollector {
    private static MonitorCollector instance;
    private final LinkedList<MonitorEntry> queue = new LinkedList<>();
    private final MonitorDb db;
    private final LogSender sender;

    public static synchronized MonitorCollector getInstance(Context context) {
        if (instance == null) {
            instance = new MonitorCollector(context);
        }
        return instance;
    }

    private MonitorCollector(Context context) {
        db = MonitorDb.getInstance(context);
        LogUploader.setPolicy(new LogUploader.UploaderImpl(context, "monitor"));
        sender = new LogSender(context, queue, this, new AtomicBoolean());
        sender.setDaemon(true);
        sender.start();
    }

    public MonitorDb getDb() {
        return db;
    }

    public void recordCounter(String namespace, String name, float value) {
        recordMetric("count", namespace, name, value);
    }

    public void recordGauge(String namespace, String name, float value) {
        recordMetric("count", namespace, name, value);
    }

    public void recordTimer(String namespace, String name, float value) {
        recordMetric("timer", namespace, name, value);
    }

    public void recordSample(String namespace, String name, float value) {
        recordMetric("timer", namespace, name, value);
    }

    public void recordStore(String namespace, String name, float value) {
        recordMetric("store", namespace, name, value);
    }

    private void recordMetric(String type, String namespace, String name, float value) {
        try {
            recordLog(type, new JSONObject().put("type", namespace).put("key", name).put("value", value).toString());
        } catch (JSONException ignored) {
        }
    }

    public void recordLog(String type, String value) {
        synchronized (queue) {
            queue.add(new MonitorEntry(type, value));
        }
        sender.wakeUp();
    }

    public void flush() {
        sender.wakeUp();
    }

    public void setEnabled(boolean enabled) {
        sender.setSendEnabled(enabled);
    }

    /**
     * Runs on the sender thread before each upload check: brings its interval, count threshold and
     * header up to the current MonitorConfig.
     */
    public void processPending() {
        sender.setSendIntervalSeconds(MonitorConfig.getSendInterval());
        sender.setCountThreshold(MonitorConfig.getCountThreshold());
        sender.setHeader(MonitorConfig.getHeader());
    }
}
