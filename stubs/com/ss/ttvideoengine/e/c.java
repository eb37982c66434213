/*
 * Stand-in for the video engine SDK's log switch (obfuscated names kept): a(on, level) turns the
 * engine's logcat output on (non-zero) and sets the lowest level written (android.util.Log levels).
 */
package com.ss.ttvideoengine.e;

import android.util.Log;

public class c {
    private static volatile boolean on;
    private static volatile int level = Log.INFO;

    public static void a(int enable, int logLevel) {
        on = enable != 0;
        level = logLevel;
    }

    public static void log(String message) {
        if (on && Log.DEBUG >= level) {
            Log.d("ttvideoengine", message);
        }
    }
}
