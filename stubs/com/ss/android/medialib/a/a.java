/*
 * Stand-in for the media library's native loader: there is no native library here, so loading
 * does nothing.
 */
package com.ss.android.medialib.a;

public class a {

    public static void a() {
    }
}
