/*
 * Stand-in for RomUtils of the app SDK "common" library: MIUI sets its version property.
 */
package com.ss.android.common.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public class RomUtils {
    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
    }
}
