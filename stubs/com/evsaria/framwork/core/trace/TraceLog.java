/*
 * Stand-in for TraceLog of the trace data library: stores records in TraceDataManager and, on
 * upload, hands them on a background task to the monitor's log upload as one batch; they are
 * kept when that refuses them. Does nothing before TraceDataManager.init.
 */
package com.evsaria.framwork.core.trace;

import com.evsaria.frameworks.core.monitor.LogUploader;
import com.evsaria.frameworks.core.thread.TaskExecutor;
import com.evsaria.frameworks.core.thread.ThreadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceLog {

    public static void store(String type, JSONObject data) {
        TraceDataManager manager = TraceDataManager.getInstance();
        if (manager == null || data == null) {
            return;
        }
        synchronized (manager.records) {
            try {
                manager.records.add(new JSONObject().put("log_type", type).put("data", data));
            } catch (JSONException ignored) {
            }
            while (manager.records.size() > manager.limit) {
                manager.records.poll();
            }
        }
    }

    public static void upload() {
        final TraceDataManager manager = TraceDataManager.getInstance();
        if (manager == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new ThreadTask() {
            @Override
            public void run() {
                JSONArray data;
                int count;
                synchronized (manager.records) {
                    data = new JSONArray(manager.records);
                    count = manager.records.size();
                }
                try {
                    if (count > 0 && LogUploader.canUpload(new JSONObject().put("data", data)
                            .put("header", manager.commonParams).toString())) {
                        synchronized (manager.records) {
                            manager.records.subList(0, count).clear();
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }
}
