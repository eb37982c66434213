/*
 * Stand-in for ProcessUtils of the app SDK "common" library, written from its callers.
 */
package com.ss.android.common.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class ProcessUtils {

    /**
     * The main process is the one named after the package; without a context, or where the
     * process name can't be read, the caller is taken to be in it.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 28) {
            return true;
        }
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }
}
