package com.ss.android.socialbase.imagecropper.config;

import com.ss.android.socialbase.imagecropper.AspectRatio;
import com.ss.android.socialbase.imagecropper.shape.CropIwaOvalShape;
import com.ss.android.socialbase.imagecropper.shape.CropIwaShape;

/**
 * How the crop view frames the image: a square frame, cut to an oval, without the square border.
 */
public class CropIwaConfig {

    private final AspectRatio aspectRatio = new AspectRatio(1, 1);
    private final CropIwaShape shape = new CropIwaOvalShape(this);

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public CropIwaShape getCropShape() {
        return shape;
    }

    public boolean shouldDrawRectBorder() {
        return false;
    }
}
