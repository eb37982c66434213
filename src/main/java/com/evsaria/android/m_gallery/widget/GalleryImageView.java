/*
 * Image view on top of ZoomableImageView that adds vertical drag-to-dismiss and a high-resolution
 * tile overlay. Touches pass through dispatchTouchEvent. A one-finger vertical drag past the touch
 * slop, toward an image edge already inside the view, shrinks the draw matrix and reports the
 * scale to a GestureCloseListener. On release the view either asks the listener to close or
 * animates back to the starting matrix. loadImages fetches encoded bytes through Fresco, trying
 * each request in turn until one succeeds, and wraps them in a TileLayer that draws a decoded
 * region of the visible area over the base image.
 */
package com.evsaria.android.m_gallery.widget;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.image.zoom.ZoomDoubleTapListener;
import com.ss.android.image.zoom.ZoomableImageView;
import com.evsaria.android.m_gallery.geometry.RectUtils;
import com.evsaria.android.m_gallery.thread.SingleBlockingQueue;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 能够处理平移等手势的显示GalleryImage的ImageView
 */
public class GalleryImageView extends ZoomableImageView {
    /**
     * Caps on the size of one decoded region in source pixels, chosen by API level: 480x640 below
     * API 21 and 1080x1920 from 21 on. Both needsDecode and makeDecodeRect read them.
     */
    private static final int MAX_TILE_WIDTH;
    private static final int MAX_TILE_HEIGHT;
    static {
        if (Build.VERSION.SDK_INT < 21) {
            MAX_TILE_WIDTH = 640 * 3 / 4;
            MAX_TILE_HEIGHT = 640;
        } else {
            MAX_TILE_WIDTH = 1920 * 9 / 16;
            MAX_TILE_HEIGHT = 1920;
        }
    }
    /**
     * Overlay for the loaded image. It is replaced, and the old one released, each time a fetch
     * succeeds.
     */
    private TileLayer tileLayer;
    /**
     * When false, events skip the normal dispatch and only the double-tap detector sees them.
     */
    private boolean dragEnabled = true;
    /**
     * Set to DRAG_STATE_DRAG while a dismiss drag is under way and reset to 0 on up or cancel;
     * onDraw leaves out the tile layer while it is set.
     */
    private int dragState;
    private static final int DRAG_STATE_DRAG = 1;
    /**
     * Position of ACTION_DOWN. It is the origin for the drag scale, the finger-anchored
     * translation and the release angle.
     */
    private float downY;
    private float downX;
    private int touchSlop;
    private GestureDetectorCompat gestureDetector;
    private GestureCloseListener closeListener;
    /**
     * Obtained once and reused across gestures. It is cleared on each down and fed only the moves
     * that count as a dismiss drag.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Copy of the draw matrix at ACTION_DOWN. Every drag move rebuilds the matrix from it, and
     * animateRestore animates back to it.
     */
    private Matrix startMatrix = new Matrix();
    /**
     * Last scale applied by a drag; it is the start value of the restore animation.
     */
    private float currentScale = 1f;

    public GalleryImageView(Context c) {
        super(c);

    }

    /**
     * 是否能被拖拽
     * @param enabled 可拖拽
     */
    public void setDragEnabled(boolean enabled) {
        // The zoom controller is the touch listener only while dragging is enabled.
        if (enabled) {
            setOnTouchListener(zoomController);
        } else {
            setOnTouchListener(null);
        }
        dragEnabled = enabled;
    }

    @Override
    protected void setupController() {
        // An existing controller is kept only while it still has a view. dispatchTouchEvent and
        // animateRestore cast zoomController to GestureBlockingDraweeView, so this class must be
        // what gets installed here.
        if (zoomController == null || zoomController.getDraweeView() == null) {
            zoomController = new GestureBlockingDraweeView(this);
        }
        super.setupController();
        // The detector's own listener does nothing; only its double-tap listener acts, and the
        // detector receives events only while dragging is disabled.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new ZoomDoubleTapListener(zoomController));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setGestureCloseListener(GestureCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public Matrix getDrawMatrix() {
        return zoomController.getDrawMatrix();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn only when an image has loaded and no dismiss drag is active.
        if (dragState != DRAG_STATE_DRAG && tileLayer != null) {
            tileLayer.draw(canvas);
        }
    }

    public Rect getViewRect() {
        return RectUtils.viewBounds(this);
    }

    public void setClipRect(Rect clipRect) {
        setClipBounds(clipRect);
    }

    /**
     * Starts with the first request; each later one is tried only after the one before it fails.
     * An empty array loads nothing.
     */
    public void loadImages(ImageRequest[] requests) {
        loadImageAt(requests, 0);
    }

    private void loadImageAt(final ImageRequest[] requests, final int index) {
        // Past the last request the chain stops without notice, and tileLayer keeps whatever it
        // already held.
        if (index < requests.length) {
            DataSource<CloseableReference<PooledByteBuffer>> source = Fresco.getImagePipeline().fetchEncodedImage(requests[index], null);
            DataSubscriber<CloseableReference<PooledByteBuffer>> sub
                    = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // The result reference is closed in finally whether or not the TileLayer is
                    // built. The previous layer is released only after tileLayer points at the new
                    // one.
                    CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                    TileLayer previous = tileLayer;
                    try {
                        tileLayer = new TileLayer(result);
                    } finally {
                        CloseableReference.closeSafely(result);
                    }
                    if (previous != null) {
                        previous.release();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // A failure moves on to the next request in the array.
                    loadImageAt(requests, index + 1);
                }
            };
            // Posts subscriber callbacks to a main-looper Handler, so tileLayer is swapped on the
            // UI thread, the same thread that runs onDraw.
            Executor executor = new Executor() {
                private Handler executorHandler = new Handler(Looper.getMainLooper());
                @Override
                public void execute(Runnable command) {
                    executorHandler.post(command);
                }
            };
            source.subscribe(sub, executor);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no display rect, drag handling is skipped and the event goes straight to the
        // default dispatch.
        RectF imageDisplayRect = zoomController.getDisplayRect();
        if (imageDisplayRect == null) {
            return super.dispatchTouchEvent(event);
        }
        GestureBlockingDraweeView draweeView = (GestureBlockingDraweeView) zoomController;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                // Copies the values rather than keeping the reference, because drag moves change
                // the controller's matrix in place.
                startMatrix.set(zoomController.getDrawMatrix());
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                float scale = 1;
                // A dismiss drag needs one finger and vertical travel beyond the touch slop.
                // Upward drags count only when the image's bottom edge is within the view,
                // downward ones only when its top edge is. Scale falls linearly with distance: on
                // an 800-pixel view, dragging down 200 gives 1 - 200/800 = 0.75, and dragging up
                // 200 gives 1 + (-200)/800 = 0.75.
                if (imageDisplayRect.bottom <= getMeasuredHeight()
                        && event.getPointerCount() == 1 && dy < -touchSlop) {
                    dragState = DRAG_STATE_DRAG;
                    scale = 1 + dy / getMeasuredHeight();
                } else if (imageDisplayRect.top >= 0
                        && event.getPointerCount() == 1 && dy > touchSlop) {
                    dragState = DRAG_STATE_DRAG;
                    scale = 1 - dy / getMeasuredHeight();
                } else {
                    // Moves that are not a dismiss drag leave the matrix alone and go on to the
                    // normal dispatch below.
                    break;
                }
                // Blocks the controller's own gestures for the rest of the drag. They are allowed
                // again on release, or when the restore animation ends.
                draweeView.setInterceptEnabled(false);
                Matrix matrix = zoomController.getDrawMatrix();
                matrix.set(startMatrix);
                matrix.postScale(scale, scale);
                // Scales about the screen origin, then translates so that the point under the
                // finger at down stays under the finger. The down point p maps to p*scale, and
                // adding (finger - p*scale) puts it at the finger.
                matrix.postTranslate(event.getX() - downX * scale,
                        event.getY() - downY * scale);
                velocityTracker.addMovement(event);
                if (closeListener != null) {
                    closeListener.onScale(scale);
                }
                invalidate();
                currentScale = scale;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float endDy = event.getY() - downY;
                float endDx = event.getX() - downX;
                // Velocity in pixels per second, taken from the moves recorded while dragging.
                velocityTracker.computeCurrentVelocity(1000);
                if (dragState == DRAG_STATE_DRAG) {
                    // Closes only if the release lies within 30 degrees of vertical, meaning |dx|
                    // < |dy|·tan 30° ≈ 0.577|dy|. It must also have covered a quarter of the view
                    // height or be moving faster than 500 px/s vertically. On an 800-pixel view, a
                    // release at dy=250, dx=100 closes, since 100 < 144 and 250 > 200.
                    double slopTan = Math.tan(Math.PI / 6);
                    if (closeListener != null && Math.abs(endDy) * slopTan > Math.abs(endDx) &&
                            (Math.abs(endDy) > getMeasuredHeight() / 4 ||
                                    Math.abs(velocityTracker.getYVelocity()) > 500)) {
                        closeListener.onClose();
                    } else {
                        // Without a listener, a drag always springs back.
                        animateRestore();
                    }
                } else {
                    // A gesture that never became a drag only re-enables controller gestures.
                    draweeView.setInterceptEnabled(true);
                    invalidate();
                }
                // Reset on every up or cancel, so the next down starts outside a drag and onDraw
                // shows tiles again.
                dragState = 0;
        }
        // Each event, drag moves included, also reaches either the double-tap detector or the
        // normal dispatch. True is always returned, so this view keeps the whole gesture.
        if (!dragEnabled) {
            gestureDetector.onTouchEvent(event);
        } else {
            super.dispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Animates the draw matrix from its current value back to startMatrix, and the scale from
     * currentScale to 1, over 200 ms. Each frame applies the scale as the view's alpha and reports
     * it to the listener. The starting matrix is copied because the controller's matrix is the
     * object each frame overwrites.
     */
    private void animateRestore() {
        final MatrixEvaluator matrixEvaluator = new MatrixEvaluator();
        final FloatEvaluator floatEvaluator = new FloatEvaluator();

        ValueAnimator animator = new ValueAnimatorBuilder.Builder()
                .addEvaluator(matrixEvaluator, new Matrix(zoomController.getDrawMatrix()), startMatrix)
                .addEvaluator(floatEvaluator, currentScale, 1f)
                .build();
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The composite evaluator yields a map keyed by evaluator instance, so each value
                // is read with the same evaluator objects that were given to the builder.
                Map values = (Map) animation.getAnimatedValue();
                Matrix matrixValue = (Matrix) values.get(matrixEvaluator);
                float scale = (float) values.get(floatEvaluator);
                zoomController.getDrawMatrix().set(matrixValue);
                setAlpha(scale);
                if (closeListener != null) {
                    closeListener.onScale(scale);
                }
                invalidate();
            }
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((GestureBlockingDraweeView)zoomController).setInterceptEnabled(true);
                currentScale = 0;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        invalidate();
    }

    /**
     * Holds at most one decoded region and the source rectangle it covers. A lookup hits only when
     * that rectangle fully contains the request. put closes the bitmap it replaces, so put(null,
     * null) frees it.
     */
    private static class BitmapCache {
        private CloseableReference<Bitmap> cacheBitmap;
        private Rect cacheRect;

        /**
         * On a hit, writes the request into out in bitmap-local coordinates. For example, a
         * request (500,600,800,1000) against a cache at (400,400,1000,1200) gives
         * (100,200,400,600). The bitmap stays owned by the cache.
         */
        synchronized Bitmap get(Rect rect, RectF out) {
            if (cacheRect != null && cacheRect.contains(rect)) {
                out.set(rect);
                out.offset(-cacheRect.left, -cacheRect.top);
                return cacheBitmap.get();
            }
            return null;
        }

        synchronized void put(Rect rect, CloseableReference<Bitmap> cache) {
            CloseableReference.closeSafely(cacheBitmap);
            cacheRect = rect;
            cacheBitmap = cache;
        }
    }

    /**
     * 按当前可见区域从原图解码图块，并画在图片上层
     */
    private class TileLayer {
        /**
         * One worker thread with a one-slot queue that drops any waiting task when a new one
         * arrives. Only the latest requested region waits behind the decode in progress.
         */
        private final ThreadPoolExecutor decodeExecutor =
                new ThreadPoolExecutor(1, 1, 0l, TimeUnit.MILLISECONDS, new SingleBlockingQueue());
        /**
         * Scratch rectangles reused on every draw, so drawing allocates nothing.
         */
        private Rect decodeRect = new Rect();
        private RectF viewBounds = new RectF();
        private RectF drawDest = new RectF();
        private Rect drawSrc = new Rect();
        private RectF tileRect = new RectF();
        private BitmapCache tileCache = new BitmapCache();
        /**
         * Encoded bytes kept for region decodes until release closes them on the decode thread.
         */
        private final EncodedImage encodedImage;
        /**
         * Full image size in source pixels, read from the header alone.
         */
        private final RectF imageBounds;

        TileLayer(CloseableReference<PooledByteBuffer> buffer) {
            encodedImage = new EncodedImage(buffer);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions without allocating pixels. If they cannot be read,
            // outWidth and outHeight are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
            imageBounds = new RectF(0, 0, options.outWidth, options.outHeight);
        }

        /**
         * Frees the cached tile and the encoded image on the decode thread, after any decode
         * already running, then shuts the executor down so it accepts no further tasks.
         */
        void release() {
            decodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    tileCache.put(null, null);
                    encodedImage.close();
                }
            });
            decodeExecutor.shutdown();
        }

        void draw(Canvas canvas) {
            RectF displayRect = zoomController.getDisplayRect();
            if (displayRect == null) {
                return;
            }
            // Maps the view's edges through the display rect into image pixels to get the visible
            // source region. A 2000x1000 image shown at (-500,0,1500,1000) in a 1000x1000 view
            // yields (500,0,1500,1000). The region is not clipped to the image.
            viewBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mapRect(decodeRect, imageBounds, viewBounds, displayRect);
            // Holding the cache lock stops the decode thread from replacing and closing the bitmap
            // while it is drawn.
            synchronized (tileCache) {
                Bitmap bitmap = tileCache.get(decodeRect, tileRect);
                if (bitmap != null) {
                    // The destination is the on-screen part of the image: the display rect clipped
                    // to the view.
                    drawDest.set(
                            Math.max(displayRect.left, viewBounds.left),
                            Math.max(displayRect.top, viewBounds.top),
                            Math.min(displayRect.right, viewBounds.right),
                            Math.min(displayRect.bottom, viewBounds.bottom)
                    );
                    // tileRect is the view's region inside the bitmap, so mapping drawDest
                    // relative to viewBounds picks the matching source pixels.
                    mapRect(drawSrc, tileRect, drawDest, viewBounds);
                    canvas.drawBitmap(bitmap, drawSrc, drawDest, null);
                } else if (needsDecode(decodeRect)) {
                    // A fresh rect is used because the task reads it on the decode thread and the
                    // cache then keeps it as its own rect.
                    final Rect target = makeDecodeRect(decodeRect);
                    decodeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decodes only the target region from the encoded image, and the
                                // cache takes the reference. postInvalidate triggers a draw that
                                // can hit the cache. On an exception nothing is cached, so a later
                                // draw queues the region again.
                                CloseableReference<Bitmap> bitmapReference = Fresco.getImagePipelineFactory()
                                        .getPlatformDecoder().decodeFromEncodedImage(
                                                encodedImage, Bitmap.Config.ARGB_8888, target
                                        );
                                tileCache.put(target, bitmapReference);
                                postInvalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Doubles each side around the centre to leave room for panning, capped per side but never
         * smaller than the visible region. For example, a visible 300x400 becomes 600x800 on API
         * 21+, and 480x640 below it. The result is not clipped to the image bounds.
         */
        private Rect makeDecodeRect(Rect rect) {
            Rect decode = new Rect(rect);
            int x = decode.centerX(), y = decode.centerY();
            int width = decode.width() * 2 < MAX_TILE_WIDTH ?
                    decode.width() * 2 : MAX_TILE_WIDTH;
            int height = decode.height() * 2 < MAX_TILE_HEIGHT ?
                    decode.height() * 2 : MAX_TILE_HEIGHT;
            decode.left = x - width / 2;
            decode.right = x + width / 2;
            decode.top = y - height / 2;
            decode.bottom = y + height / 2;
            // The union keeps the visible region inside the result even when the cap is smaller,
            // so BitmapCache.get, which needs full containment, can hit.
            decode.union(rect);
            return decode;
        }

        private boolean needsDecode(Rect rect) {
            return rect.width() * rect.height() < MAX_TILE_WIDTH * MAX_TILE_HEIGHT;
        }

        /**
         * Maps sourceRect, given in targetRect's space, linearly into src's space, one edge at a
         * time. Each edge's offset from targetRect is scaled by src's size over targetRect's size,
         * added to src's origin, and truncated to int.
         */
        private void mapRect(Rect dst, RectF src, RectF sourceRect, RectF targetRect) {
            dst.left = (int) (src.left + (sourceRect.left - targetRect.left) / targetRect.width() * src.width());
            dst.right = (int) (src.left + (sourceRect.right - targetRect.left) / targetRect.width() * src.width());
            dst.top = (int) (src.top + (sourceRect.top - targetRect.top) / targetRect.height() * src.height());
            dst.bottom = (int) (src.top + (sourceRect.bottom - targetRect.top) / targetRect.height() * src.height());
        }
    }

    /**
     * onScale is called on each drag move and restore frame, and onClose when a drag is released
     * past the close threshold.
     */
    public interface GestureCloseListener {
        void onClose();
        void onScale(float scale);
    }
}
