/*
 * Stand-in for the file downloader's logger: b(tag, msg) logs at debug level.
 */
package com.ss.android.socialbase.downloader.c;

import android.util.Log;

public class a {

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
