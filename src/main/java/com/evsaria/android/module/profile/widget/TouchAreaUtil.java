/*
 * Enlarges a view's touch target by putting a TouchDelegate on its parent, using a separate pixel
 * margin for each side.
 */
package com.evsaria.android.module.profile.widget;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaUtil {
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);

                // Example: a hit rect of (100, 200, 180, 240) with margins 40, 60, 60, 60 becomes
                // (40, 160, 240, 300).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // A parent holds only one TouchDelegate, so a later call for another child of the
                // same parent replaces this one.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
