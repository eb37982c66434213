/*
 * Uploads the pending files of one handler type to a monitoring endpoint, gated by a JSON config.
 * upload checks the config, the network and a per-type throttle kept in the static states map,
 * then runs the work on the shared TaskExecutor. The background task gets the handler from
 * FileUploaderRegistry, sums the file sizes against the limit and, if they fit, uploads each file
 * in turn, reporting its start and outcome back to the handler. The uploading flag is cleared in a
 * finally block so that a later call can run.
 */
package com.evsaria.article.common.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.frameworks.core.thread.TaskExecutor;
import com.evsaria.frameworks.core.thread.ThreadTask;
import com.evsaria.framwork.core.monitor.MonitorManager;
import com.evsaria.framwork.core.monitor.MonitorNetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FileUploader {
    /**
     * One FileState per type, shared by every instance; getState adds entries and nothing here
     * removes them.
     */
    private static final ConcurrentHashMap<String, FileState> states = new ConcurrentHashMap();
    /**
     * Static, so each constructor call with a non-null context replaces the context for all
     * instances; a null argument keeps the previous value.
     */
    private static Context context;

    public FileUploader(Context context) {
        if (context != null) {
            FileUploader.context = context.getApplicationContext();
        }

    }


    /**
     * Returns silently unless every gate passes: should_upload_file is nonzero, Wi-Fi is connected
     * when wifi_only is set (default true), a network is available, type is non-empty, at least
     * ten minutes have passed since this type last started, and no upload of it is in flight.
     * Example: a start at t=0, then a call at t=5 min does nothing, and a call at t=12 min starts
     * again only if the first run has finished.
     */
    public void upload(JSONObject config) {
        if (config != null && config.length() > 0 && config.optInt("should_upload_file", 0) != 0) {
            final String type = config.optString("type", (String)null);
            // The default applies only when the key is absent; the combined size of all pending
            // files must stay at or below this value.
            final long limitFileSize = config.optLong("limit_file_size", 61644800L);

            if (!config.optBoolean("wifi_only", true) || MonitorNetUtil.isWifi(context)) {
                if (MonitorNetUtil.isNetworkAvailable(context)) {
                    if (!TextUtils.isEmpty(type)) {
                        final FileState state = getState(type);
                        if (state != null) {
                            long lastUploadTime = state.lastUploadTime;
                            boolean uploading = state.uploading;
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - lastUploadTime >= 600000L) {
                                if (!uploading) {
                                    // The flag and the timestamp are set before submitting, so the
                                    // ten-minute wait counts from the attempt even if the run
                                    // uploads nothing or fails.
                                    state.uploading = true;
                                    state.lastUploadTime = currentTimeMillis;

                                    TaskExecutor.getInstance().submit(new ThreadTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                FileUploadHandler handler = FileUploaderRegistry.getHandler(type);
                                                List<File> validFiles = new ArrayList();
                                                long totalSize = 0L;
                                                
                                                Iterator iterator = handler.getPendingFiles().iterator();

                                                // Nothing is uploaded if the pending files together exceed the size limit
                                                while(iterator.hasNext()) {
                                                    String filePath = (String)iterator.next();
                                                    File file = new File(filePath);
                                                    // Example with a limit of 100 bytes and files of 60
                                                    // and 50 bytes: the total reaches 110 on the second
                                                    // file and the task returns before any upload, so
                                                    // both stay pending. A missing file adds 0.
                                                    totalSize += file.length();
                                                    if (totalSize > limitFileSize) {
                                                        return;
                                                    }
                                                    validFiles.add(file);
                                                }

                                                iterator = validFiles.iterator();

                                                while(iterator.hasNext()) {
                                                    File file = (File)iterator.next();
                                                    String filePath = file.getAbsolutePath();

                                                    try {
                                                        // Every file gets markStarted before its request; a
                                                        // failure on one file, including a response that is
                                                        // not JSON, reports false and the loop moves on.
                                                        handler.markStarted(filePath);
                                                        // The URL configured in MonitorManager wins; the
                                                        // built-in address is used only when that URL is
                                                        // empty.
                                                        String currentFileUploadUrl = MonitorManager.getInstance().getFileUploadUrl();
                                                        if (TextUtils.isEmpty(currentFileUploadUrl)) {
                                                            currentFileUploadUrl = "http://upload.monitor.example/file_report/upload";
                                                        }

                                                        String result = MonitorNetUtil.uploadFile(MonitorManager.getInstance().buildUrl(currentFileUploadUrl), file, null, "UTF-8", true);
                                                        JSONObject obj = new JSONObject(result);
                                                        String msg = obj.optString("message");
                                                        // Only a message of "success", in any case, counts:
                                                        // the local file is deleted and the handler gets
                                                        // true. Any other message keeps the file and reports
                                                        // false.
                                                        if ("success".equalsIgnoreCase(msg)) {
                                                            file.delete();
                                                            handler.onUploadFinished(filePath, true);
                                                        } else {
                                                            handler.onUploadFinished(filePath, false);
                                                        }
                                                    } catch (Throwable t) {
                                                        handler.onUploadFinished(filePath, false);
                                                    }
                                                }
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            } finally {
                                                // Runs on every exit path, including the early
                                                // return on the size limit, so the type does not
                                                // stay marked as uploading.
                                                state.uploading = false;
                                            }

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a state with time 0 on first use, so the first upload of a type is never throttled;
     * returns null for an empty key.
     */
    private FileUploader.FileState getState(String path) {
        FileUploader.FileState state;
        if (TextUtils.isEmpty(path)) {
            state = null;
        } else if (states.containsKey(path)) {
            state = states.get(path);
        } else {
            state = new FileUploader.FileState(path, 0L, false);
            states.put(path, state);
        }

        return state;
    }
    class FileState {
        String path;
        public long lastUploadTime;
        public boolean uploading;

        FileState(String path, long lastUploadTime, boolean uploading) {
            this.path = path;
            this.lastUploadTime = lastUploadTime;
            this.uploading = uploading;
        }
    }

}
