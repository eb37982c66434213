/*
 * Stand-in for AppUtils of the app SDK "common" library.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

public class AppUtils {
    public static Intent getLaunchIntent(Context context, String packageName) {
        return LaunchUtils.getLaunchIntent(context, packageName);
    }

    /**
     * MIUI draws its own frame around custom notification layouts, so it gets the system style.
     */
    public static boolean useSystemNotificationStyle() {
        return RomUtils.isMiui();
    }
}
