/*
 * Draws and applies an oval crop area: the frame's oval is filled or outlined, image drawing is
 * clipped to an oval, and the mask clears every pixel outside the oval inscribed in a bitmap. The
 * mask works on the bitmap it is given and returns that same object.
 */
package com.ss.android.socialbase.imagecropper.shape;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ss.android.socialbase.imagecropper.config.CropIwaConfig;

public class CropIwaOvalShape extends CropIwaShape {

  /**
   * Reused by each drawClipped call; rewind empties it while keeping its storage.
   */
  private Path path = new Path();

  public CropIwaOvalShape(CropIwaConfig config) {
    super(config);
  }

  @Override
  protected void drawFill(Canvas canvas, RectF innerFrame, Paint paint) {
    canvas.drawOval(innerFrame, paint);
  }

  @Override
  protected void drawWithBorder(Canvas canvas, RectF innerFrame, Paint paint) {
    canvas.drawOval(innerFrame, paint);
    // With this flag set, the bounding rectangle is drawn with the same paint on top of the oval.
    if (config.shouldDrawRectBorder()) {
      canvas.drawRect(innerFrame, paint);
    }
  }

  @Override
  @SuppressLint("WrongConstant")
  protected void drawClipped(Canvas canvas, RectF imageBounds, Paint imagePaint) {
    path.rewind();
    path.addOval(imageBounds, Path.Direction.CW);
    // This save is paired with the restore below, so the oval clip does not stay on the canvas for
    // later drawing.
    canvas.save(Canvas.CLIP_SAVE_FLAG);
    canvas.clipPath(path);

    super.drawClipped(canvas, imageBounds, imagePaint);

    canvas.restore();
  }

  @Override
  public CropIwaShapeMask createMask() {
    return new OvalShapeMask();
  }

  private static class OvalShapeMask implements CropIwaShapeMask {

    @Override
    public Bitmap applyMaskTo(Bitmap bitmap) {
      // CLEAR writes transparent pixels, which only show as transparent when the bitmap reports an
      // alpha channel.
      bitmap.setHasAlpha(true);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

      RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

      // Create inverse path of circle inscribed in bitmap bounds
      Path inversePath = new Path();
      inversePath.addRect(bounds, Path.Direction.CW); // Add bitmap rect
      inversePath.addOval(bounds, Path.Direction.CCW); // Use opposite winding so it clears inner circle

      Canvas canvas = new Canvas(bitmap);
      // The clockwise rect plus the counter-clockwise oval gives winding 0 inside the oval and 1
      // outside it under the default non-zero fill rule. So CLEAR wipes only the corners and keeps
      // the oval.
      canvas.drawPath(inversePath, paint);

      return bitmap;
    }
  }
}
