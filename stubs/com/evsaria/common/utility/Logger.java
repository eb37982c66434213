/*
 * Stand-in for the common utility library's Logger: writes to android.util.Log.
 */
package com.evsaria.common.utility;

import android.util.Log;

public class Logger {
    private static volatile int level = Log.DEBUG;

    public static boolean debug() {
        return level <= Log.DEBUG;
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg), tr);
    }
}
