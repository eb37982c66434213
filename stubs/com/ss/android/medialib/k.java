/*
 * Stand-in for the media library's file check: a(path) tells whether path is an existing file.
 */
package com.ss.android.medialib;

import java.io.File;

public class k {

    public static boolean a(String path) {
        return path != null && new File(path).isFile();
    }
}
