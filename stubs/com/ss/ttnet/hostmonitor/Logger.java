/*
 * Stand-in for the ttnet host monitor's logger: writes to android.util.Log.
 */
package com.ss.ttnet.hostmonitor;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
