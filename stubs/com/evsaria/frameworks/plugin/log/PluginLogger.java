/*
 * Stand-in for the plugin host framework's logger.
 */
package com.evsaria.frameworks.plugin.log;

import android.util.Log;

public class PluginLogger {
    private static final String TAG = "Plugin";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
