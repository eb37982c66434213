/*
 * Stand-in for the Mi push SDK's storage helper: d() tells whether external storage is mounted
 * for writing.
 */
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {

    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
