/*
 * Maps a transition type code to a pair of enter and exit animation resources and applies them to
 * an activity, once when it opens and once when it closes. Types 0, 1 and 2 pick horizontal slide,
 * vertical slide and fade. Any other value leaves both ids at 0, which means no animation.
 * BaseActivity instances go through applyPendingTransition because their own
 * overridePendingTransition does nothing.
 */
package com.evsaria.android.uikit.base;

import android.app.Activity;

import com.evsaria.android.uikit.R;

public class ActivityTransition {
    /**
     * On open, the new activity runs enterAnim while the activity below runs exitAnim. For type 0,
     * the new page slides in from the right while the old one scales out.
     */
    public static void applyEnterAnimation(Activity activity, int type) {
        int enterAnim = 0;
        int exitAnim = 0;
        if (activity != null) {
            switch (type) {
                case 0: // 横向滑动
                    enterAnim = R.anim.uikit_slide_in_right;
                    exitAnim = R.anim.uikit_out_scale;
                    break;
                case 1: // 纵向滑动
                    enterAnim = R.anim.uikit_slide_in_down;
                    exitAnim = R.anim.uikit_out_scale;
                    break;
                case 2: // 淡入淡出
                    enterAnim = R.anim.uikit_fade_in;
                    exitAnim = R.anim.uikit_none_100;
                    break;
                default:
                    break;
            }

            // The cast is needed because BaseActivity overrides overridePendingTransition with an
            // empty body, so a direct call would drop the animation.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).applyPendingTransition(enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    /**
     * Mirror of the enter mapping: the closing activity slides or fades out while the one beneath
     * scales or stays in. A null activity is ignored.
     */
    public static void applyExitAnimation(Activity activity, int type) {
        int enterAnim = 0;
        int exitAnim = 0;
        if (activity != null) {
            switch (type) {
                case 0: // 横向滑动
                    enterAnim = R.anim.uikit_in_scale;
                    exitAnim = R.anim.uikit_slide_out_right;
                    break;
                case 1: // 纵向滑动
                    enterAnim = R.anim.uikit_in_scale;
                    exitAnim = R.anim.uikit_slide_out_down;
                    break;
                case 2: // 淡入淡出
                    enterAnim = R.anim.uikit_none_100;
                    exitAnim = R.anim.uikit_fade_out;
                    break;
                default:
                    break;
            }

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).applyPendingTransition(enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }
}
