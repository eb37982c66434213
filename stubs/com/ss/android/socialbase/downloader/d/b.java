/*
 * Stand-in for the file downloader's file helper: a(dir, name, flag) tells whether dir/name
 * already exists as a file. The flag the callers pass (false) changes nothing here.
 */
package com.ss.android.socialbase.downloader.d;

import java.io.File;

public class b {

    public static boolean a(String dir, String name, boolean flag) {
        if (dir == null || name == null) {
            return false;
        }
        return new File(dir, name).isFile();
    }
}
