/*
 * Detects main-thread stalls by installing a Printer on the main Looper. Each dispatched message
 * schedules a delayed stack dump in StackDumper and the end of that message cancels it, so only
 * messages that run longer than the delay get dumped. startMonitoring installs the printer once,
 * and only if the caton_monitor event is enabled.
 */
package com.evsaria.article.common.lagmonitor;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Printer;

import com.evsaria.framwork.core.monitor.MonitorLogger;

public class LagMonitor {
    private static volatile LagMonitor instance;
    private static volatile boolean enabled;
    // The main looper logs a ">>>>> Dispatching" line before and a "<<<<< Finished" line after each message
    private static final Printer messageLogger = new Printer() {
        @Override
        public void println(String s) {
            if (!TextUtils.isEmpty(s)) {
                if (s.startsWith(">>>>> Dispatching")) {
                    StackDumper.getInstance().scheduleDump();
                }
                if (s.startsWith("<<<<< Finished")) {
                    StackDumper.getInstance().cancelDump();
                }
            }
        }
    };

    public static LagMonitor getInstance() {
        if (instance == null) {
            synchronized(LagMonitor.class) {
                if (instance == null) {
                    instance = new LagMonitor();
                }
            }
        }
        return instance;
    }


    private LagMonitor() {
    }

    public void startMonitoring() {
        if (!enabled && MonitorLogger.isEventEnabled("caton_monitor")) {
            enabled = true;
            // setMessageLogging replaces any printer already set on the main looper.
            Looper.getMainLooper().setMessageLogging(messageLogger);
        }
    }

}
