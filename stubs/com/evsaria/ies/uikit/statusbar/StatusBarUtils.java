/*
 * Stand-in for the ies UI kit's StatusBarUtils (statusbar package).
 */
package com.evsaria.ies.uikit.statusbar;

import android.content.Context;

import com.evsaria.common.utility.UIUtils;

public class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        return UIUtils.getStatusBarHeight(context);
    }
}
