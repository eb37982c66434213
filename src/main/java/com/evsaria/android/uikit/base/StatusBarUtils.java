/*
 * Switches the status bar to dark icons on a light background, using the standard API 23 flag and,
 * on MIUI, also a reflective window flag; the boolean result tells whether the change was applied.
 */
package com.evsaria.android.uikit.base;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.ss.android.common.util.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    public static boolean setDarkStatusBar(Activity activity){
        if (RomUtils.isMiui()) {
            int oldFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.getWindow().getDecorView().setSystemUiVisibility(oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // On MIUI the result depends only on the reflective call, even though the standard
            // flag was set just before.
            return setMiuiStatusBarDark(true, activity);
        } else if (Build.VERSION.SDK_INT >= 23) {
            int oldFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.getWindow().getDecorView().setSystemUiVisibility(oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        } else {
            return false;
        }
    }

    // Uses MIUI's hidden window API via reflection to toggle the dark status bar mode.
    public static boolean setMiuiStatusBarDark(boolean dark, Activity activity) {
        Window window = activity.getWindow();
        Class<?> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is always the flag itself, while the first is the flag when dark
            // is true and 0 otherwise.
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
