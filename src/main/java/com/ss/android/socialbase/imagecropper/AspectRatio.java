/*
 * Holds a fixed width and height pair; NONE uses -1 for both. getRatio divides as float, so NONE
 * gives 1.0, and a zero height gives infinity or NaN instead of an exception.
 */
package com.ss.android.socialbase.imagecropper;

public class AspectRatio {

    public static final AspectRatio NONE = new AspectRatio(-1, -1);

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSquare() {
        return width == height;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return ((float) width) / height;
    }
}
