/*
 * Stand-in for the push SDK's callback holder: keeps the app callback it is given.
 */
package com.ss.android.pushmanager;

public class d {
    private static volatile c callback;

    public static void a(c c) {
        callback = c;
    }

    /** The callback last given, or null. */
    public static c a() {
        return callback;
    }
}
