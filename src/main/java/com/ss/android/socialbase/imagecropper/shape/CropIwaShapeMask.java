package com.ss.android.socialbase.imagecropper.shape;

import android.graphics.Bitmap;

/**
 * Cuts a cropped bitmap to a shape.
 */
public interface CropIwaShapeMask {

  Bitmap applyMaskTo(Bitmap bitmap);
}
