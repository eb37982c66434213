/*
 * Routes monitoring reports (API calls, counters, timers, stores, log events and service status)
 * either into a queue or straight to the reporter. Each report method first asks for the
 * MonitorManager instance. When there is none, it wraps its arguments in a MonitorDispatcher event
 * and enqueues it. Otherwise it checks the per-category permission and the send switch before
 * calling the matching MonitorReporter method. Event and service reports gain log type, network
 * type, timestamp and session id before being sent as JSON text. Each report method swallows any
 * Throwable, so callers never see a failure.
 */
package com.evsaria.framwork.core.monitor;

import android.text.TextUtils;

import com.evsaria.frameworks.core.monitor.MonitorReporter;

import org.json.JSONObject;

public class MonitorLogger {
    /**
     * Without a manager the call is enqueued as an api_all event. With one, it is forwarded only
     * while log sending is on, and there is no per-category check, unlike the counter methods.
     */
    public static void reportApi(long start, long duration, String url, String method,
                                 String param, int responseCode, JSONObject extraJson) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.ApiEvent("api_all",
                        start, duration, url, method, param, responseCode, extraJson));
            } else if (isMonitorEnabled()) {
                MonitorManager.getInstance().reportApiAll(start, duration, url, method,
                        param, responseCode, extraJson);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same routing as reportApi, tagged api_error in the queued event and sent through
     * reportApiError.
     */
    public static void reportApiError(long start, long duration, String url, String method,
                                      String param, int responseCode, JSONObject extraJson) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.ApiEvent("api_error",
                        start, duration, url, method, param, responseCode, extraJson));
            } else if (isMonitorEnabled()) {
                MonitorManager.getInstance().reportApiError(start, duration, url, method,
                        param, responseCode, extraJson);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Queued with flag false and kind counter. When sent directly, the category permission must
     * pass, a reporter must exist and sending must be on.
     */
    public static void reportCounter(String category, String metric, float value) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.CounterEvent(
                        category, metric, value, false, "counter"));
            } else if (isCounterEnabled(category)) {
                MonitorReporter reporter = getReporter();
                if (reporter != null && isMonitorEnabled()) {
                    reporter.recordCounter(category, metric, value);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Differs from reportCounter only in passing true as the event flag and sending through
     * recordGauge.
     */
    public static void reportCounterSum(String category, String metric, float value) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.CounterEvent(
                        category, metric, value, true, "counter"));
            } else if (isCounterEnabled(category)) {
                MonitorReporter reporter = getReporter();
                if (reporter != null && isMonitorEnabled()) {
                    reporter.recordGauge(category, metric, value);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Queued as a timer with flag true and sent through recordSample; reportTimerValue below is
     * the same with flag false and recordTimer.
     */
    public static void reportTimer(String category, String metric, float value) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.CounterEvent(
                        category, metric, value, true, "timer"));
            } else if (isCounterEnabled(category)) {
                MonitorReporter reporter = getReporter();
                if (reporter != null && isMonitorEnabled()) {
                    reporter.recordSample(category, metric, value);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void reportTimerValue(String category, String metric, float value) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.CounterEvent(
                        category, metric, value, false, "timer"));
            } else if (isCounterEnabled(category)) {
                MonitorReporter reporter = getReporter();
                if (reporter != null && isMonitorEnabled()) {
                    reporter.recordTimer(category, metric, value);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Queued as a store event with flag false and sent through recordStore.
     */
    public static void reportStore(String category, String metric, float value) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.CounterEvent(
                        category, metric, value, false, "store"));
            } else if (isCounterEnabled(category)) {
                MonitorReporter reporter = getReporter();
                if (reporter != null && isMonitorEnabled()) {
                    reporter.recordStore(category, metric, value);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Enqueues even a null extraJson when no manager exists. Once one exists, a null extraJson, a
     * disallowed type or sending being off drops the event.
     */
    public static void reportEvent(String type, JSONObject extraJson) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.EventRecord(type, extraJson));
            } else if (isEventEnabled(type) && extraJson != null && getMonitorCore().isLogSendEnabled()) {
                // The fields are written into the caller's extraJson itself, so passing the same
                // object again replaces the earlier values.
                try {
                    extraJson.put("log_type", type);
                    extraJson.put("network_type", getNetworkType());
                    extraJson.put("timestamp", System.currentTimeMillis());
                    // session_id is added only when the manager returns a non-empty id; otherwise
                    // any session_id already in the object stays.
                    if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                        extraJson.put("session_id", MonitorManager.getInstance().getSessionId());
                    }
                    getReporter().recordLog(type, extraJson.toString());
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void reportServiceStatus(String service, int status, JSONObject extra) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.ServiceEvent(
                        service, status, null, extra));
            } else if (isServiceEnabled(service)) {
                doReportService(service, status, null, extra);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void reportServiceMonitor(String service, JSONObject metric, JSONObject extra) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.ServiceEvent(
                        service, 0, metric, extra));
            } else if (isServiceEnabled(service) && metric != null && metric.length() > 0) {
                // Reached only for a non-empty metric, with status fixed at 0. The queued branch
                // above enqueues a null or empty metric anyway.
                doReportService(service, 0, metric, extra);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void reportServiceStatusDetail(String service, int status, JSONObject metric, JSONObject extra) {
        try {
            if (getMonitorCore() == null) {
                MonitorDispatcher.getInstance().enqueue(new MonitorDispatcher.ServiceEvent(
                        service, status, metric, extra));
            } else if (isServiceEnabled(service)) {
                doReportService(service, status, metric, extra);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Repeats the service permission check and also requires log sending to be on, which
     * reportServiceStatus and reportServiceStatusDetail do not check themselves. It returns
     * silently when no reporter exists.
     */
    private static void doReportService(String service, int status, JSONObject metric, JSONObject extra) {
        try {
            if (!isServiceEnabled(service) || !getMonitorCore().isLogSendEnabled()) {
                return;
            }
            MonitorReporter reporter = getReporter();
            if (reporter == null) {
                return;
            }
            // A null extra is replaced with a fresh object. A non-null one is changed in place,
            // overwriting keys such as status or service that the caller set.
            if (extra == null) {
                extra = new JSONObject();
            }
            extra.put("log_type", "service_monitor");
            extra.put("service", service);
            extra.put("status", status);
            extra.put("network_type", getNetworkType());
            // With a null metric, as from reportServiceStatus, JSONObject.put removes the value
            // key rather than storing null.
            extra.put("value", metric);
            extra.put("timestamp", System.currentTimeMillis());
            if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                extra.put("session_id", MonitorManager.getInstance().getSessionId());
            }
            getReporter().recordLog("service_monitor", extra.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Forwards the flag to the manager's setBackground. It does nothing when no manager exists and
     * is not queued like the report calls.
     */
    public static void setMonitorEnabled(boolean enable) {
        if (getMonitorCore() != null) {
            getMonitorCore().setBackground(enable);
        }
    }

    /**
     * This and the two checks below return false for a null or empty type, or when no manager
     * exists, before asking the manager's isLogTypeAllowed, isServiceAllowed or
     * isMetricTypeAllowed.
     */
    public static boolean isEventEnabled(String type) {
        return !TextUtils.isEmpty(type) && getMonitorCore() != null && getMonitorCore().isLogTypeAllowed(type);
    }

    public static boolean isServiceEnabled(String type) {
        return !TextUtils.isEmpty(type) && getMonitorCore() != null && getMonitorCore().isServiceAllowed(type);
    }

    public static boolean isCounterEnabled(String type) {
        return !TextUtils.isEmpty(type) && getMonitorCore() != null && getMonitorCore().isMetricTypeAllowed(type);
    }

    private static MonitorManager getMonitorCore() {
        return MonitorManager.getInstance();
    }

    /**
     * Returns null when there is no manager.
     */
    private static MonitorReporter getReporter() {
        return MonitorManager.getInstance() != null ? MonitorManager.getInstance().getMonitorReporter() : null;
    }

    private static boolean isMonitorEnabled() {
        return MonitorManager.getInstance() != null && MonitorManager.getInstance().isLogSendEnabled();
    }

    /**
     * Falls back to 0 when no manager exists.
     */
    private static int getNetworkType() {
        return MonitorManager.getInstance() != null ? MonitorManager.getInstance().getNetworkType() : 0;
    }
}
