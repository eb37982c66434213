/*
 * Stand-in for the device-register SDK (a host service, not rebuilt here): the AppLog stand-in
 * makes the device ids itself, so there is nothing to register.
 */
package com.ss.android.deviceregister;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
