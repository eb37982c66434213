/*
 * Stand-in for LaunchUtils of the app SDK "common" library.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

public class LaunchUtils {
    /**
     * The package's launcher intent; null when it has none.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
