/*
 * Produces a blurred, much smaller copy of a bitmap. blur() shrinks the input to 7% per side
 * unless either side is under 50 pixels, copies it into a mutable result, and hands both to
 * blurPixels, which runs a stack blur reading from the first bitmap and writing into the second.
 * The scaled intermediate is recycled on success and failure alike.
 */
package com.evsaria.android.uikit.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.lang.reflect.Array;

@SuppressLint({"NewApi"})
public class FastBlur {
    public static Bitmap blur(Bitmap sentBitmap, int radius) {
        int width = sentBitmap.getWidth();
        int height = sentBitmap.getHeight();
        double compressSize = 0.07d;
        // For example 1000x800 becomes 70x56, while 40x800 is kept at full size because one side
        // is below 50.
        if (width < 50 || height < 50) {
            compressSize = 1.0d;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, (int) (width * compressSize), (int) (height * compressSize), true);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap);
        // If createBitmap returns the same instance, a mutable ARGB_8888 copy is made so the blur
        // writes into a separate bitmap that accepts setPixels.
        if (resultBitmap == bitmap) {
            resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        try {
            blurPixels(bitmap, resultBitmap, radius);
            if (bitmap != sentBitmap) {
                bitmap.recycle();
            }
            return resultBitmap;
        } catch (Exception e) {
            if (bitmap != sentBitmap) {
                bitmap.recycle();
            }
            resultBitmap.recycle();
            return null;
        }
    }

    // Stack blur: a horizontal pass fills r/g/b, a vertical pass writes the result back into pix.
    public static void blurPixels(Bitmap sentBitmap, Bitmap resultBitmap, int radius) {
        // A radius below 1 leaves resultBitmap untouched, so blur() then returns the unblurred
        // scaled copy.
        if (radius < 1) {
            return;
        }
        // Width and height come from resultBitmap but pixels are read from sentBitmap, so both
        // must share the same size.
        int w = resultBitmap.getWidth();
        int h = resultBitmap.getHeight();
        int[] pix = new int[w * h];
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum is (radius+1)^2, the total of the triangular weights; for radius 2 the weights
        // 1,2,3,2,1 sum to 9, and dv[i] = i/9 turns a weighted sum of up to 255*9 = 2295 into its
        // average by lookup.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[divsum * 256];
        for (int i = 0; i < divsum * 256; i++) {
            dv[i] = i / divsum;
        }
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        int y = 0;
        while (y < h) {
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Window positions left of the row start are clamped to pixel 0, so edge pixels
                // are repeated.
                int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                int[] sir = stack[i + radius];
                sir[0] = (0xff0000 & p) >> 16;
                sir[1] = (0xff00 & p) >> 8;
                sir[2] = p & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // insum holds the entries right of the centre and outsum the centre and left side;
                // each step shifts the window by removing outsum and adding insum.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The oldest slot leaves the window and is refilled with the pixel radius+1 to the
                // right, clamped to the last column.
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // Column offsets are the same for every row, so they are cached on the first row
                // only.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[vmin[x] + yw];
                sir[0] = (0xff0000 & p) >> 16;
                sir[1] = (0xff00 & p) >> 8;
                sir[2] = p & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The slot that becomes the new centre moves from the incoming to the outgoing
                // half.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            y++;
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // yp starts radius rows above the top; Math.max clamps those offsets to row 0.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int offset = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[offset];
                sir[1] = g[offset];
                sir[2] = b[offset];
                int rbs = r1 - Math.abs(i);
                rsum += r[offset] * rbs;
                gsum += g[offset] * rbs;
                bsum += b[offset] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // Once i reaches the last row index yp stops growing, so images shorter than the
                // window reuse the last row.
                if (i < hm) {
                    yp += w;
                }
            }
            int pixIndex = x;
            int stackpointer = radius;
            for (int row = 0; row < h; row++) {
                // Keeps each pixel's original alpha and replaces only its colour channels with the
                // vertical averages.
                pix[pixIndex] = (0xff000000 & pix[pixIndex]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Stored as a row offset (row index times w) for the row radius+1 below,
                    // clamped to the last row.
                    vmin[row] = Math.min(row + r1, hm) * w;
                }
                int p = vmin[row] + x;
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                pixIndex += w;
            }
        }
        resultBitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }
}
