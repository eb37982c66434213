/*
 * Stand-in for the media library's logger: b(tag, msg) debug, c(tag, msg) info.
 */
package com.ss.android.medialib.b;

import android.util.Log;

public class b {

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
