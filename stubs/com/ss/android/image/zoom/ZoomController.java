/*
 * Stand-in for the image library's ZoomController: pinch, pan and double-tap zoom for a drawee
 * view, kept as a matrix the view draws its image through. The scale runs from 1 (the image as
 * the hierarchy lays it out) to 3, or to the image's own pixels when that is more.
 */
package com.ss.android.image.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class ZoomController implements View.OnTouchListener {
    private final DraweeView<GenericDraweeHierarchy> draweeView;
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;
    private int imageWidth;
    private int imageHeight;

    public ZoomController(DraweeView<GenericDraweeHierarchy> draweeView) {
        this.draweeView = draweeView;
        scaleDetector = new ScaleGestureDetector(draweeView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(draweeView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                drawMatrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new ZoomDoubleTapListener(this));
    }

    public DraweeView<GenericDraweeHierarchy> getDraweeView() {
        return draweeView;
    }

    public Matrix getDrawMatrix() {
        return drawMatrix;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        draweeView.invalidate();
    }

    /**
     * Where the image is drawn in the view; null until its size is known.
     */
    public RectF getDisplayRect() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        RectF rect = new RectF();
        draweeView.getHierarchy().getActualImageBounds(rect);
        drawMatrix.mapRect(rect);
        return rect;
    }

    public boolean isGestureBlocked() {
        return getDisplayRect() == null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isGestureBlocked()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // A zoomed image keeps the gesture from a pager around it.
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        return true;
    }

    void onViewTap(float x, float y) {
        if (tapListener != null) {
            tapListener.onViewTap(draweeView, x, y);
        }
    }

    void toggleZoom(float x, float y) {
        if (getScale() > 1f) {
            drawMatrix.reset();
            draweeView.invalidate();
        } else {
            zoomTo(2f, x, y);
        }
    }

    private float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float x, float y) {
        RectF base = new RectF();
        draweeView.getHierarchy().getActualImageBounds(base);
        float max = base.width() > 0 ? Math.max(3f, imageWidth / base.width()) : 3f;
        float factor = Math.max(1f, Math.min(max, scale)) / getScale();
        drawMatrix.postScale(factor, factor, x, y);
        fixBounds();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and keeps the view covered
     * on one where it is larger.
     */
    private void fixBounds() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            drawMatrix.postTranslate(offset(rect.left, rect.right, draweeView.getWidth()),
                    offset(rect.top, rect.bottom, draweeView.getHeight()));
        }
        draweeView.invalidate();
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
