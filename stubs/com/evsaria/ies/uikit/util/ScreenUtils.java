/*
 * Stand-in for the ies UI kit's ScreenUtils.
 */
package com.evsaria.ies.uikit.util;

import android.content.Context;

import com.evsaria.common.utility.UIUtils;

public class ScreenUtils {
    public static int getStatusBarHeight(Context context) {
        return UIUtils.getStatusBarHeight(context);
    }
}
