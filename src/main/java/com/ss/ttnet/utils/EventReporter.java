/*
 * Routes event reports to one static ReportListener and hands out timestamps for requests to the
 * configured host suffix. Both report methods do nothing while no listener is set, and setEnabled
 * only affects timestampForHost.
 */
package com.ss.ttnet.utils;

import com.ss.ttnet.HostConfig;
import com.ss.ttnet.model.LogExtra;
import com.evsaria.frameworks.baselib.network.http.util.UrlUtils;

import org.json.JSONObject;

public class EventReporter {

    public interface ReportListener {
        void reportEventLog(String tag, String label, String key, LogExtra extra);

        void reportEventJson(String tag, String label, int downloadType, boolean trySend, JSONObject json);
    }

    private static ReportListener listener = null;
    private static volatile boolean enabled = true;

    /**
     * Returns the current time in milliseconds as a string when reporting is enabled and the URL's
     * host ends with HostConfig's suffix, otherwise null. Any exception from parsing or a missing
     * host is swallowed and also gives null.
     */
    public static String timestampForHost(String url) {
        String timestamp = null;
        if (enabled) {
            try {
                if (UrlUtils.parseUrl(url).getHost().endsWith(HostConfig.getHostSuffix())) {
                    timestamp = String.valueOf(System.currentTimeMillis());
                }
            } catch (Throwable ignored) {
            }
        }
        return timestamp;
    }

    public static void reportEventLog(String tag, String label, String key, LogExtra extra) {
        // Reads the field once, so a listener cleared between the check and the call cannot cause
        // a null dereference.
        ReportListener current = listener;
        if (current != null) {
            current.reportEventLog(tag, label, key, extra);
        }
    }

    public static void reportEventJson(String tag, String label, int downloadType, boolean trySend, JSONObject json) {
        ReportListener current = listener;
        if (current != null) {
            current.reportEventJson(tag, label, downloadType, trySend, json);
        }
    }

    public static void setEnabled(boolean enabled) {
        EventReporter.enabled = enabled;
    }
}
