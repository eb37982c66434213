/*
 * Stand-in for the image library's zoom OnViewTapListener: a single tap on a zoomable view, in
 * view coordinates.
 */
package com.ss.android.image.zoom;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
