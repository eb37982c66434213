/*
 * Stand-in for the AppLog SDK's network helper (a host service, not rebuilt here): it leaves
 * URLs as they are and classifies no errors.
 */
package com.ss.android.common.applog;

public class t {
    public static String a(String url, boolean isProxy) {
        return url;
    }

    public static int a(Throwable throwable, String[] remoteAddress) {
        return 0;
    }
}
