/*
 * Captures main-thread stack traces for slow messages and reports them. The single instance owns a
 * background HandlerThread: scheduleDump posts dumpTask after the lag interval and cancelDump
 * removes it, so a stack is taken only while a message is still running. Captured stacks wait in
 * pendingStacks and are sent as one JSON batch, either from onTick, which MonitorManager calls as
 * a registered periodic task, or as soon as the queue overflows. A 5xx response sets
 * uploadBlocked, which stops new captures until onTick lifts it.
 */
package com.evsaria.article.common.lagmonitor;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.evsaria.frameworks.core.thread.TaskExecutor;
import com.evsaria.frameworks.core.thread.ThreadTask;
import com.evsaria.framwork.core.monitor.HttpResponseException;
import com.evsaria.framwork.core.monitor.MonitorLogger;
import com.evsaria.framwork.core.monitor.MonitorManager;
import com.evsaria.framwork.core.monitor.MonitorNetUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StackDumper implements MonitorManager.PeriodicTask {
    private volatile static StackDumper instance;

    /**
     * Shared by the dump thread and the executor threads; each access synchronizes on the list
     * itself.
     */
    private static final LinkedList pendingStacks = new LinkedList();

    /**
     * Only dumpTask checks it: it stops new captures but not the upload of stacks already queued.
     */
    private volatile static boolean uploadBlocked;
    private volatile long lastFailureTime;

    /**
     * Ten minutes: onTick uploads once this much time has passed since the last upload task began.
     */
    private static final long logMaxCacheTime = 600000L;
    /**
     * Thirty minutes: how long captures stay blocked after a server error.
     */
    private static final long logMaxBlockTime = 1800000L;

    private HandlerThread dumpThread;
    private Handler handler;
    private JSONObject headerJson;
    private static final long DEF_CATON_INTERVAL = 500L;

    /**
     * Set when an upload task starts, not when it succeeds; it starts at zero, so the first tick
     * uploads.
     */
    private volatile long lastUploadTime;

    static StackDumper getInstance() {
        if (instance == null) {
            synchronized (StackDumper.class) {
                if (instance == null) {
                    instance = new StackDumper();
                }
            }
        }
        return instance;
    }

    public void scheduleDump() {
        handler.postDelayed(dumpTask, getDelay());
    }

    /**
     * Uses MonitorManager's interval when it is at least 20 ms, otherwise 500 ms; for example, a
     * configured 10 falls back to 500, while 300 is used as is.
     */
    private long getDelay() {
        long catonInterval = DEF_CATON_INTERVAL;
        if (MonitorManager.getInstance() != null && MonitorManager.getInstance().getCatonInterval() >= 20) {
            catonInterval = MonitorManager.getInstance().getCatonInterval();
        }
        return catonInterval;
    }

    /**
     * Only removes a dump that is still pending; a dump already running on the dump thread
     * completes.
     */
    public void cancelDump() {
        handler.removeCallbacks(dumpTask);
    }

    @Override
    public void onTick() {
        long now = System.currentTimeMillis();
        // Lift the block set after a server error once enough time has passed
        if (uploadBlocked && (now - lastFailureTime) > logMaxBlockTime) {
            uploadBlocked = false;
        }
        if (now - lastUploadTime > logMaxCacheTime) {
            uploadPendingStacks();
        }
    }

    /**
     * Reached only through getInstance: starts the dedicated dump thread, so stacks are captured
     * off the main thread, and registers this instance for onTick.
     */
    private StackDumper() {
        dumpThread = new HandlerThread("caton_dump_stack");

        dumpThread.start();
        handler = new Handler(dumpThread.getLooper());

        MonitorManager.registerTask(StackDumper.this);
    }

    private Runnable dumpTask = new Runnable() {
        @Override
        public void run() {
           try {
                if (uploadBlocked) {
                    return;
                }

                if (!MonitorLogger.isEventEnabled("caton_monitor")) {
                    return;
                }

                // Stacks are captured only on API level 21 and higher; on older versions a dump
                // does nothing.
                if (Build.VERSION.SDK_INT >= 21) {
                    boolean queueFull = false;
                    int depth = 0;
                    StringBuilder sb2 = new StringBuilder();
                    Thread mainThread = Looper.getMainLooper().getThread();
                    StackTraceElement[] stackTrace = mainThread.getStackTrace();
                    StackTraceElement[] elements = stackTrace;
                    int length = stackTrace.length;

                    for(int i = 0; i < length; ++i) {
                        StackTraceElement e = elements[i];
                        ++depth;
                        sb2.append("\tat " + e.getClassName()).append(".").append(e.getMethodName()).append("(").append(e.getFileName()).append(":").append(e.getLineNumber()).append(")\n");
                        // The check comes after the append, so at most 51 frames are kept.
                        if (depth > 50) {
                            break;
                        }
                    }

                    synchronized (pendingStacks) {
                        // Checked before the add: with 21 stacks queued, the new one makes 22 and
                        // triggers an upload, which starts outside the lock.
                        if (pendingStacks.size() > 20) {
                            queueFull = true;
                        }
                        pendingStacks.add(sb2.toString());
                    }

                    if (queueFull) {
                        uploadPendingStacks();
                    }

                }
            } catch (Throwable t) {
               t.printStackTrace();
           }

        }
    };


    private void uploadPendingStacks() {
        TaskExecutor.getInstance().submit(new ThreadTask() {
            @Override
            public void run() {
                try {
                    // Stamped before the queue is drained, so even an empty queue resets the
                    // ten-minute timer.
                    lastUploadTime = System.currentTimeMillis();

                    LinkedList<String> stacks = new LinkedList<>();
                    // The queue is swapped out under the lock, so the network work runs without
                    // holding it and new dumps can keep queuing.
                    synchronized (pendingStacks) {
                        stacks.addAll(pendingStacks);
                        pendingStacks.clear();
                    }
                    if (stacks.isEmpty()) {
                        return;
                    }

                    JSONObject json = new JSONObject();
                    JSONArray stackArray = new JSONArray();
                    while (!stacks.isEmpty()) {
                        String stack = stacks.poll();
                        if (!TextUtils.isEmpty(stack)) {
                            JSONObject stackJson = new JSONObject();
                            stackJson.put("stack", stack);
                            // The timestamp is the upload time, not the capture time.
                            stackJson.put("timestamp", System.currentTimeMillis());
                            stackJson.put("event_type", "lag");
                            stackArray.put(stackJson);
                        }
                    }

                    json.put("data", stackArray);
                    // The common params are copied once and reused for every later batch.
                    if (headerJson == null) {
                        headerJson = MonitorManager.getInstance().getCommonParamsCopy();
                    }
                    json.put("header", headerJson);

                    uploadJson("http://collect.monitor.example/collect/", json.toString());
                } catch (Throwable t) {
                   t.printStackTrace();
                }

            }
        });
    }

    private void uploadJson(String apiUrl, String jsonStr) {
        int httpStatusCode = -1;

        try {
            if (MonitorManager.getInstance() != null) {
                // Failures are swallowed and the drained stacks are not requeued; only an
                // HttpResponseException with a status from 500 to 600 blocks further captures.
                MonitorNetUtil.executePost(1048576L, MonitorManager.getInstance().buildUrl(apiUrl), jsonStr.getBytes(), MonitorNetUtil.CompressType.GZIP, "application/json; charset=utf-8", true);
            }
        } catch (Throwable t) {
            if (t instanceof HttpResponseException) {
                httpStatusCode = ((HttpResponseException)t).getStatusCode();
            }

            // Stop uploading for a while when the server reports an error
            if (httpStatusCode >= 500 && httpStatusCode <= 600) {
                lastFailureTime = System.currentTimeMillis();
                uploadBlocked = true;
            }
        }
    }
}
