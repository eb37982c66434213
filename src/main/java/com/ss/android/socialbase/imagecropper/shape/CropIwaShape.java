package com.ss.android.socialbase.imagecropper.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ss.android.socialbase.imagecropper.config.CropIwaConfig;

/**
 * The outline of the crop area. The view draws the image inside it through drawClipped, its
 * outline through drawWithBorder, and the saved crop is cut to it through createMask.
 */
public abstract class CropIwaShape {

  protected CropIwaConfig config;

  public CropIwaShape(CropIwaConfig config) {
    this.config = config;
  }

  /**
   * Fills the shape inside innerFrame with paint.
   */
  protected abstract void drawFill(Canvas canvas, RectF innerFrame, Paint paint);

  /**
   * Strokes the shape's outline inside innerFrame with paint.
   */
  protected abstract void drawWithBorder(Canvas canvas, RectF innerFrame, Paint paint);

  /**
   * Draws the image (imagePaint carries it as a shader) over imageBounds; subclasses clip first.
   */
  protected void drawClipped(Canvas canvas, RectF imageBounds, Paint imagePaint) {
    canvas.drawRect(imageBounds, imagePaint);
  }

  /**
   * What the saved crop is cut to.
   */
  public abstract CropIwaShapeMask createMask();

  /**
   * The crop area: the image inside the shape, then the shape's outline.
   */
  public void draw(Canvas canvas, RectF frame, Paint imagePaint, Paint borderPaint) {
    drawClipped(canvas, frame, imagePaint);
    drawWithBorder(canvas, frame, borderPaint);
  }
}
