/*
 * Stand-in for the image library's ZoomDoubleTapListener: a confirmed single tap goes to the
 * controller's tap listener, a double tap zooms in at the tap or back out.
 */
package com.ss.android.image.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ZoomDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final ZoomController controller;

    public ZoomDoubleTapListener(ZoomController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        controller.onViewTap(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        controller.toggleZoom(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
