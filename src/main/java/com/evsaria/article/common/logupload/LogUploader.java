/*
 * Uploads pending log files line by line for one handler type, gated by a JSON config. upload
 * checks should_submit_debugreal, Wi-Fi, the network and a per-type throttle kept in the static
 * states map, then runs the work on the shared TaskExecutor. For each file listed by the handler
 * from LogUploaderRegistry, uploadFile sends it in batches through readAndUploadLines and
 * uploadBatch, then deletes it. The handler hears true when all of that completes and false on any
 * exception.
 */
package com.evsaria.article.common.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.frameworks.core.thread.TaskExecutor;
import com.evsaria.frameworks.core.thread.ThreadTask;
import com.evsaria.framwork.core.monitor.MonitorManager;
import com.evsaria.framwork.core.monitor.MonitorNetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    private Context context;

    /**
     * Per-type throttle records keyed by upload_type and shared by all instances.
     */
    private static final ConcurrentHashMap<String, UploadState> states = new ConcurrentHashMap();

    /**
     * Copied on the first batch that is sent and then reused; volatile so that a value set on one
     * executor thread is seen on the others.
     */
    private volatile JSONObject header;

    public LogUploader(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

    }

    /**
     * Does nothing unless the config enables it, Wi-Fi is connected when wifi_only is set (default
     * true), a network is available, ten minutes have passed and no upload of the same type is in
     * flight. upload_type defaults to debug_log.
     */
    public void upload(JSONObject config) {
        if (config != null && config.length() > 0 && config.optInt("should_submit_debugreal", 0) != 0 && (!config.optBoolean("wifi_only", true) || MonitorNetUtil.isWifi(this.context)) && MonitorNetUtil.isNetworkAvailable(this.context)) {
            final String uploadType = config.optString("upload_type", "debug_log");
            final long currentTime = System.currentTimeMillis();
            final UploadState state = getState(uploadType);
            if (state != null && !state.uploading && currentTime - state.lastUploadTime >= 600000L) {
                // Stamped before the task runs, so a failed or empty run still waits ten minutes.
                state.uploading = true;
                state.lastUploadTime = currentTime;

                TaskExecutor.getInstance().submit(new ThreadTask() {
                    @Override
                    public void run() {
                        try {
                            LogUploadHandler handler = LogUploaderRegistry.getUploader(uploadType);
                            // A missing handler or an empty file list ends the task quietly, and
                            // finally still clears the flag.
                            if (handler != null) {
                                List<String> files = handler.getPendingFiles();
                                if (files != null && !files.isEmpty()) {
                                    Iterator iterator = files.iterator();

                                    while(iterator.hasNext()) {
                                        String file = (String)iterator.next();

                                        // Each file stands alone: a failure reports false for that
                                        // file and the loop continues.
                                        try {
                                            handler.markStarted(file);
                                            LogUploader.this.uploadFile(file);
                                            handler.onUploadFinished(file, true);
                                        } catch (Throwable t) {
                                            handler.onUploadFinished(file, false);
                                        }
                                    }
                                }
                            }

                        } catch (Throwable t) {
                           t.printStackTrace();
                       } finally {
                           state.uploading = false;
                       }

                    }
                });
            }
        }
    }

    /**
     * An empty path or a missing file returns normally, so the caller reports true for it. A file
     * that still exists but cannot be deleted throws, so the handler gets false even though its
     * lines were already handed on.
     */
    private void uploadFile(String filePath) throws IOException, JSONException {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                this.readAndUploadLines(file);
                if (file.exists() && !file.delete()) {
                    throw new RuntimeException("file delete failed");
                }
            }
        }
    }

    private void readAndUploadLines(File file) throws IOException, JSONException {
        if (file != null && file.exists()) {
            InputStream iStream = null;
            InputStreamReader iReader = null;
            BufferedReader reader = null;
            int count = 0;
            try {
                LinkedList<String> logs = new LinkedList<>();
                iStream = new FileInputStream(file);
                iReader = new InputStreamReader(iStream);
                reader = new BufferedReader(iReader);

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    logs.add(line);
                    count++;
                    // A batch goes out after every 101 lines, and uploadBatch drains the list.
                    // Example: 250 lines give batches of 101, 101 and then 48 from the final call.
                    if (count > 100) {
                        count = 0;
                        this.uploadBatch(logs);
                    }
                }
                // Sends the remainder; when the line count is an exact multiple of 101 the list is
                // empty and nothing is sent.
                this.uploadBatch(logs);
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
            }
        }
    }

    /**
     * Polls every line off the list, even lines skipped as bad JSON. With no valid lines the JSON
     * object stays empty, so no header is added and nothing is passed on; errors are printed,
     * never thrown.
     */
    private void uploadBatch(LinkedList<String> logs) {
        try {
            JSONObject json = new JSONObject();
            JSONArray logArray = new JSONArray();

            while (!logs.isEmpty()) {
                String line = logs.poll();
                try {
                    JSONObject logJson = new JSONObject(line);
                    logArray.put(logJson);
                } catch (Exception ignored) {
                    // lines that are not valid JSON are skipped
                }
            }

            if (logArray.length() > 0) {
                json.put("data", logArray);
            }

            if (json.length() > 0) {
                if (this.header == null) {
                    this.header = MonitorManager.getInstance().getCommonParamsCopy();
                }

                json.put("header", this.header);
                // The serialized batch goes to the core framework's LogUploader, which has the
                // same simple name as this class.
                com.evsaria.frameworks.core.monitor.LogUploader.canUpload(json.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Creates a state with time 0 on first use, so the first upload of a type is not throttled;
     * returns null for an empty type, which makes upload skip.
     */
    private UploadState getState(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else {
            UploadState state;
            if (states.containsKey(type)) {
                state = states.get(type);
            } else {
                state = new UploadState(type, 0L);
                states.put(type, state);
            }

            return state;
        }
    }
    class UploadState {
        String type;
        long lastUploadTime;
        boolean uploading;

        UploadState(String type, long lastUploadTime) {
            this.type = type;
            this.lastUploadTime = lastUploadTime;
            this.uploading = false;
        }
    }
}
