/*
 * Stand-in for the image library's zoom ZoomableImageView: a drawee view that draws its image
 * through its ZoomController's matrix; the controller takes the view's touches.
 */
package com.ss.android.image.zoom;

import android.content.Context;
import android.graphics.Canvas;

import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableImageView extends SimpleDraweeView {
    protected ZoomController zoomController;

    public ZoomableImageView(Context context) {
        super(context);
        setupController();
    }

    /**
     * Called from the constructor; a subclass may set its own zoomController first.
     */
    protected void setupController() {
        if (zoomController == null) {
            zoomController = new ZoomController(this);
        }
        setOnTouchListener(zoomController);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        zoomController.setOnViewTapListener(listener);
    }

    /**
     * The decoded image's size, which sets how far it zooms; gestures wait for it.
     */
    public void setImageSize(int width, int height) {
        zoomController.setImageSize(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoomController.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
