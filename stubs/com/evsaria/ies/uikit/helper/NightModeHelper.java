/*
 * Stand-in for the ies UI kit's NightModeHelper: night mode is the configuration's.
 */
package com.evsaria.ies.uikit.helper;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeHelper {
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
