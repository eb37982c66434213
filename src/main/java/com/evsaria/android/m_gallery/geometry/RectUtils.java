/*
 * Static rectangle helpers: fit a width and height inside a box at the same aspect ratio and
 * centre it there, read a view's bounds in window coordinates, and truncate a float rectangle to
 * integers.
 */
package com.evsaria.android.m_gallery.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public final class RectUtils {
    /**
     * 根据in的大小，计算Inside在其中心定位时的Rect
     * @param in 承载框
     * @param width Inside的宽高
     * @param height 高
     * @return 在In中的Rect
     */
    public static Rect scaleCentered(Rect in, int width, int height) {
        // The smaller ratio wins so the whole content fits. For example, a 1000x500 box with
        // 200x200 content gives min(5, 2.5) = 2.5, so the result is a 500x500 rect centred on the
        // box.
        float scale = Math.min((float) in.width() / width,
                (float) in.height() / height);
        Rect out = new Rect();
        out.left = (int) (in.centerX() - ((float) width * scale) / 2);
        out.right = (int) (in.centerX() + ((float) width * scale) / 2);
        out.top = (int) (in.centerY() - ((float) height * scale) / 2);
        out.bottom = (int) (in.centerY() + ((float) height * scale) / 2);
        return out;
    }

    /**
     * 返回View的Rect
     * @param view view
     * @return 返回View在窗口中的矩形，view为null时返回null
     */
    public static Rect viewBounds(View view) {
        if (view == null) {
            return null;
        } else {
            // Uses the measured size, so before the view is measured the rect is empty at the
            // view's window position.
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            return new Rect(location[0], location[1], location[0] + width,
                    location[1] + height);
        }
    }

    /**
     * float的Rect转int的
     * @param floatRect float的Rect
     * @return int的
     */
    public static Rect toRect(RectF floatRect) {
        Rect rect = new Rect();
        // Each cast truncates toward zero, so 2.7 becomes 2 and -1.5 becomes -1; edges are never
        // rounded outward.
        rect.left = (int)floatRect.left;
        rect.right = (int)floatRect.right;
        rect.top = (int)floatRect.top;
        rect.bottom = (int)floatRect.bottom;
        return rect;
    }

}
