/*
 * Stand-in for the AppLog SDK's CommonParams (a host service): the device ids AppLog holds.
 */
package com.ss.android.common.applog;

import java.util.Map;

public class CommonParams {
    public static void putCommonParams(Map<String, String> params, boolean appendImei) {
        AppLog.a(params);
    }
}
