/*
 * Fresco postprocessor that crops decoded bitmaps whose width or height reaches the GPU's maximum
 * texture size. Each oversized dimension is cut to the configured maximum from the top-left
 * corner, and the cache key encodes the source key and both limits so results with different
 * limits are cached apart.
 */
package com.evsaria.android.uikit.image;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.request.Postprocessor;

public class GiantImageProcessor implements Postprocessor {
    private static final int MAX_TEXTURE_SIZE;
    private final int maxHeight;
    private final int maxWidth;
    private final String sourceKey;

    static {
        int[] maxTextureSize = new int[1];
        // 3379 is GL_MAX_TEXTURE_SIZE
        GLES10.glGetIntegerv(3379, maxTextureSize, 0);
        // Any queried value below 2048, including 0, is raised to 2048.
        MAX_TEXTURE_SIZE = Math.max(maxTextureSize[0], 2048);
    }

    public GiantImageProcessor(int maxWidth, int maxHeight, String sourceKey) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.sourceKey = sourceKey;
    }

    @Override // com.facebook.imagepipeline.request.Postprocessor
    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
        Bitmap result;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, with a limit of 4096, a 1080x9000 bitmap and maxHeight 4000 give a
        // 1080x4000 crop of the top; the maxima must not exceed the bitmap's size or createBitmap
        // fails.
        if (width >= MAX_TEXTURE_SIZE) {
            width = this.maxWidth;
        }
        if (height >= MAX_TEXTURE_SIZE) {
            height = this.maxHeight;
        }
        result = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        return CloseableReference.of(result, SimpleBitmapReleaser.getInstance());
    }

    @Override // com.facebook.imagepipeline.request.Postprocessor
    public String getName() {
        return "giant_image_processor";
    }

    @Override // com.facebook.imagepipeline.request.Postprocessor
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(this.sourceKey + "_" + this.maxWidth + "_" + this.maxHeight);
    }
}
