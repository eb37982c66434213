/*
 * Static helpers that hide the soft keyboard and convert dp values to pixels.
 */
package com.evsaria.android.module.profile.widget;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {
    /**
     * Matches one character in the range U+4E00 to U+9FA5.
     */
    private static String chineseCharRegex = "[\\u4e00-\\u9fa5]";

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when there is a focused view with a window token to hide it
            // from.
            if (imm != null && imm.isActive() && activity.getCurrentFocus() != null
                    && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static int dp2px(Context mContext, double dpVal) {
        float mDensity = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpVal * mDensity + 0.5);
    }
}
