package com.evsaria.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether this is a debug build: the manifest marks the application debuggable.
 */
public class DebugUtils {
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
