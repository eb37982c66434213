/*
 * Stand-in for the common utility library's ContactsUtil: the phone number of the SIM.
 */
package com.evsaria.common.utility.android;

import android.telephony.TelephonyManager;

public class ContactsUtil {
    /**
     * Null without a telephony service; needs the phone-state permission.
     */
    public static String getLocalMobile(TelephonyManager telephonyManager) {
        return telephonyManager == null ? null : telephonyManager.getLine1Number();
    }
}
