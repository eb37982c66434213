/*
 * Displays a bitmap through one image matrix, under a centred crop frame, and turns drags and
 * pinches into changes to that matrix. setImageUri decodes on a background thread and posts the
 * bitmap back. fitImage runs after that post and on every size change; it lays out the frame and
 * resets the matrix to the smallest scale that covers the frame. After each gesture step,
 * keepFrameCovered shifts the image back over the frame. crop maps the frame through the inverted
 * matrix to a bitmap region, then a background thread copies, masks and compresses it to the save
 * config's URI.
 */
package com.ss.android.socialbase.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ss.android.socialbase.imagecropper.config.CropIwaConfig;
import com.ss.android.socialbase.imagecropper.config.CropIwaSaveConfig;
import com.ss.android.socialbase.imagecropper.shape.CropIwaShape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image under a fixed crop frame (the config's aspect ratio, cut to its shape). The image
 * is dragged and pinched under the frame and always covers it. crop() saves the framed part of the
 * image, cut to the shape, off the main thread, then reports on the main thread.
 */
public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri uri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    /** The longest side an image is decoded at. */
    private static final int MAX_SIDE = 2048;
    /**
     * Fraction of the fitting box that the frame fills, which leaves a margin of image around it.
     */
    private static final float FRAME_FILL = 0.8f;
    /**
     * Largest zoom allowed, as a multiple of minScale.
     */
    private static final float MAX_ZOOM = 4f;

    private final CropIwaConfig config = new CropIwaConfig();
    /**
     * Maps bitmap pixels to view coordinates; drawing, gestures and cropping all read this one
     * matrix.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * The crop frame in view coordinates; it stays empty until fitImage runs with a laid-out size.
     */
    private final RectF frame = new RectF();
    /**
     * Carries the bitmap as a shader, so the shape can be filled with the image while the rest is
     * dimmed.
     */
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Uri imageUri;
    private Bitmap bitmap;
    /**
     * Scale at which the image just covers the frame; zoom is kept between this and MAX_ZOOM times
     * it.
     */
    private float minScale;
    private boolean canShowMark;
    /**
     * Pointer position at the last handled event, used to turn a move into a translation.
     */
    private float lastX;
    private float lastY;
    private CropSaveCompleteListener saveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the result stays in [minScale, MAX_ZOOM*minScale]. At scale 2
                // with minScale 1, a factor of 3 is cut to 2 (giving 4), and a factor of 0.4 is
                // raised to 0.5 (giving 1).
                float factor = Math.max(minScale / scale, Math.min(MAX_ZOOM * minScale / scale, detector.getScaleFactor()));
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out about an off-centre focus can expose the frame's edge, so the image
                // is shifted back.
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Decodes the image off the main thread; a failure goes to the error listener.
     */
    public void setImageUri(final Uri uri) {
        // Set before the decode starts, so the posted result can tell whether a newer call
        // replaced it.
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap decoded = decode(uri);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Compared by reference: a result from an older call is dropped once
                            // setImageUri has been called again, even with an equal URI.
                            if (uri == imageUri) {
                                bitmap = decoded;
                                // If the view has no size yet, fitImage returns early, and
                                // onSizeChanged fits the image later.
                                fitImage();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Open and decode errors, including a null URI, reach the error listener on
                    // the main thread.
                    postError(e);
                }
            }
        }, "crop-decode").start();
    }

    /**
     * Whether the image outside the frame is dimmed.
     */
    public void setCanShowMark(boolean canShowMark) {
        this.canShowMark = canShowMark;
        invalidate();
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        this.saveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Saves the framed part of the image. Without a decoded image or a laid-out frame the error
     * listener is told.
     */
    public void crop(final CropIwaSaveConfig saveConfig) {
        if (bitmap == null || frame.isEmpty()) {
            postError(new IllegalStateException("no image to crop"));
            return;
        }
        // Bitmap and region are taken on the main thread; the worker only uses these captured
        // values.
        final Bitmap source = bitmap;
        final Rect region = cropRegion();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap cropped = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888);
                    new Canvas(cropped).drawBitmap(source, region, new Rect(0, 0, region.width(), region.height()), null);
                    cropped = config.getCropShape().createMask().applyMaskTo(cropped);
                    OutputStream out = openOutput(saveConfig.getDstUri());
                    try {
                        cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
                    } finally {
                        // Closed even when compress throws; that exception still reaches
                        // postError.
                        out.close();
                    }
                    // Only the copy is recycled; the view keeps drawing the source bitmap.
                    cropped.recycle();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveCompleteListener != null) {
                                saveCompleteListener.onCroppedRegionSaved(saveConfig.getDstUri());
                            }
                        }
                    });
                } catch (Exception e) {
                    postError(e);
                }
            }
        }, "crop-save").start();
    }

    /**
     * The frame mapped back onto the bitmap, in bitmap pixels.
     */
    private Rect cropRegion() {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF mapped = new RectF();
        inverse.mapRect(mapped, frame);
        // Rounded to whole pixels. With scale 0.5 and no offset, a frame from 100 to 300 maps to
        // pixels 200 to 600.
        Rect region = new Rect(Math.round(mapped.left), Math.round(mapped.top), Math.round(mapped.right), Math.round(mapped.bottom));
        // Clipped to the bitmap; if nothing is left, the whole bitmap is used instead.
        if (!region.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || region.isEmpty()) {
            region.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return region;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on each size change resets any zoom and panning.
        fitImage();
    }

    /**
     * Places the frame in the middle of the view and scales the image so that it just covers it.
     */
    private void fitImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float ratio = config.getAspectRatio().getRatio();
        // The frame takes FRAME_FILL of the largest box of the aspect ratio that fits. A 1000x600
        // content area with ratio 1 gives min(1000, 600) * 0.8 = 480, a 480x480 frame.
        float frameWidth = Math.min(width, height * ratio) * FRAME_FILL;
        float frameHeight = frameWidth / ratio;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        frame.set(cx - frameWidth / 2, cy - frameHeight / 2, cx + frameWidth / 2, cy + frameHeight / 2);
        if (bitmap != null) {
            // The larger ratio makes both sides cover the frame. A 2000x1000 bitmap in a 480x480
            // frame gives max(0.24, 0.48) = 0.48, which shows it at 960x480.
            minScale = Math.max(frameWidth / bitmap.getWidth(), frameHeight / bitmap.getHeight());
            imageMatrix.setScale(minScale, minScale);
            // Centres the scaled image on the frame's centre.
            imageMatrix.postTranslate(cx - bitmap.getWidth() * minScale / 2, cy - bitmap.getHeight() * minScale / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);
        }
        invalidate();
    }

    /**
     * The matrix only gets uniform scales and translations, so the X scale stands for both axes.
     */
    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so that no part of the frame is left uncovered.
     */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        // Each axis moves at most one edge. For example, image.left 50 with frame.left 40 gives dx
        // = -10.
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unhandled by this view.
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one pointer and no pinch in progress, so a pinch does not also
                // drag the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                // Updated even when no pan happened, so the next drag step does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to a remaining pointer; otherwise the next
                // move would jump by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to frame before the image and the view's size are both known.
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        CropIwaShape shape = config.getCropShape();
        if (canShowMark) {
            // Dims everything, then redraws the image inside the shape through the shader. Its
            // matrix is set to imageMatrix so it lines up with the image below.
            canvas.drawColor(0x99000000);
            imagePaint.getShader().setLocalMatrix(imageMatrix);
            shape.draw(canvas, frame, imagePaint, borderPaint);
        } else {
            // Without the mark, the border paint fills both slots, so the image is not redrawn
            // inside the shape.
            shape.draw(canvas, frame, borderPaint, borderPaint);
        }
    }

    private void postError(final Throwable e) {
        // Posted, so listeners run on the main thread whichever thread failed, and only after crop
        // has returned.
        post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        // Doubles the sample until the longer side fits MAX_SIDE. For 5000 px: 2500 at 2 is still
        // too large, 1250 at 4 fits, so the sample is 4.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = openInput(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IOException("not an image: " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no image");
        }
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        // openInputStream can return null, which is turned into an IOException.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        // Same scheme split as openInput; FileOutputStream creates a missing file and truncates an
        // existing one.
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }
}
