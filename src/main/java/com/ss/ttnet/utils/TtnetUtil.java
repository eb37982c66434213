/*
 * Holds two Android helpers: one turns a broadcast receiver component on or off through the
 * PackageManager, and the other renders a throwable and up to two levels of its causes into one
 * string.
 */
package com.ss.ttnet.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;

import com.ss.ttnet.hostmonitor.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TtnetUtil {
    public static void setConnectivityReceiverEnabled(Context context, Class<? extends BroadcastReceiver> cls, boolean enabled) {
        try {
            // 1 and 2 are PackageManager's enabled and disabled component states, and the flag 1
            // passed below is DONT_KILL_APP, so the app keeps running.
            int newState;
            if (enabled) {
                newState = 1;
            } else {
                newState = 2;
            }
            Logger.debug("TtnetUtil", (enabled ? "enabling" : "disabling") + " connectivity receiver");
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), newState, 1);
        } catch (Throwable throwable) {
            // Any failure is printed and not rethrown, so callers cannot tell whether the state
            // changed.
            throwable.printStackTrace();
        }
    }

    /*
     * 把异常栈转成字符串
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            // Writes the throwable, then its cause, then that cause's own cause into one buffer,
            // each with its full trace.
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            if (cause != null) {
                cause.printStackTrace(printWriter);
                Throwable innerCause = cause.getCause();
                if (innerCause != null) {
                    innerCause.printStackTrace(printWriter);
                }
            }
            String trace = stringWriter.toString();
            if (printWriter == null) {
                return trace;
            }
            printWriter.close();
            return trace;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        // Reached only when writing the trace threw, so the caller gets null, as it does for a
        // null throwable.
        return null;
    }
}
