/*
 * A static gateway to the monitor SDK. Each reporting method forwards straight to MonitorLogger,
 * wrapping single values into one-key JSON objects. init passes MonitorManager a JSON copy of
 * AppInfo's common params together with a provider that can supply them again.
 */
package com.evsaria.android.shell.launch;

import android.content.Context;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.framwork.core.monitor.MonitorLogger;
import com.evsaria.framwork.core.monitor.MonitorManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The app's monitoring calls, handed to the monitor SDK. init starts the SDK once, with the app's
 * common params; reports made before its config is ready wait in the SDK. Durations go out as the
 * metric "duration", debug lines as the event field "message".
 */
public class MonitorReporter {
    /**
     * Takes its value only from MonitorManager.init's return value, so a failed init leaves it
     * false and the next init call tries again.
     */
    private static boolean initialized;

    /**
     * Returns AppInfo's params as they are at each call, not a copy taken at init; it gives no
     * session id.
     */
    private static final MonitorManager.ParamProvider paramProvider = new MonitorManager.ParamProvider() {
        @Override
        public Map<String, String> getCommonParams() {
            return AppInfo.getInstance().getCommonParams();
        }

        @Override
        public String getSessionId() {
            return null;
        }
    };

    /**
     * Synchronized so that concurrent callers check and set the flag one at a time, and a
     * successful init is never repeated.
     */
    public static synchronized void init(Context context) {
        if (!initialized) {
            initialized = MonitorManager.init(context, new JSONObject(paramProvider.getCommonParams()), paramProvider);
        }
    }

    public static void reportTimer(String namespace, String name, long value) {
        MonitorLogger.reportTimer(namespace, name, value);
    }

    public static void reportDuration(String service, long duration, JSONObject extra) {
        // Wraps the duration as the only metric; for example, 350 becomes {"duration":350}.
        reportDurationExtra(service, Collections.<String, Object>singletonMap("duration", duration), extra);
    }

    public static void reportDurationExtra(String service, Map<String, Object> metrics, JSONObject extra) {
        MonitorLogger.reportServiceMonitor(service, new JSONObject(metrics), extra);
    }

    public static void reportStatusRate(String service, int status, JSONObject extra) {
        MonitorLogger.reportServiceStatus(service, status, extra);
    }

    public static void report(String service, int status, JSONObject extra) {
        reportStatusRate(service, status, extra);
    }

    public static void reportStatusDuration(String service, int status, float duration, Map<String, Object> extra) {
        // Unlike reportDuration, extra here is a Map turned into a JSON object, and the duration
        // is a float.
        MonitorLogger.reportServiceStatusDetail(service, status,
                new JSONObject(Collections.<String, Object>singletonMap("duration", duration)), new JSONObject(extra));
    }

    public static void logDebug(String type, String message) {
        MonitorLogger.reportEvent(type, new JSONObject(Collections.<String, Object>singletonMap("message", message)));
    }
}
