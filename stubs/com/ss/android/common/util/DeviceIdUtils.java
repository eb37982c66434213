/*
 * Stand-in for DeviceIdUtils of the app SDK "common" library: the ids come from AppLog.
 */
package com.ss.android.common.util;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import java.util.Map;

public class DeviceIdUtils {
    public static void putDeviceIds(Context context, Map<String, String> params) {
        AppLog.a(params);
    }
}
