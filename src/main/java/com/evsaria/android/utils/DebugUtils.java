package com.evsaria.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether this is a debug build, read from the manifest's debuggable flag.
 */
public class DebugUtils {
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * "debug" or "release", shown after the build number.
     */
    public static String getBuildSuffix(Context context) {
        return isDebuggable(context) ? "debug" : "release";
    }
}
