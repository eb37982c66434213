/*
 * Writes the router's log lines to logcat under the tag "Router", at debug or warning level.
 */
package com.evsaria.router.utils;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "Router";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
