/*
 * Subscribes to an image pipeline data source and turns its finished result into a plain Bitmap
 * for a subclass callback. The decoded bitmap is copied, the callback runs, and then the pipeline
 * reference is closed.
 */
package com.evsaria.android.m_pushui;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * 获取bitmap
 */
public abstract class BitmapDataSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Results delivered before the source finishes are ignored.
        if (dataSource.isFinished()) {
            CloseableReference<CloseableImage> result = dataSource.getResult();
            Bitmap b = null;
            // A missing result, or an image that is not a CloseableBitmap, leaves b null, so the
            // callback still runs and receives null.
            if (result != null && result.get() instanceof CloseableBitmap) {
                CloseableBitmap image = (CloseableBitmap) result.get();
                b = image.getUnderlyingBitmap();
            }
            if (b != null) {
                try {
                    // The copy gives the callback a mutable bitmap that does not depend on the
                    // reference closed below. If copying fails, null is passed on.
                    b = b.copy(b.getConfig(), true);
                } catch (Throwable t) {
                    b = null;
                    t.printStackTrace();
                }
            }
            // The finally block closes the reference even if onBitmapReady throws.
            try {
                onBitmapReady(b);
            } finally {
                CloseableReference.closeSafely(result);
            }
        }
    }

    protected abstract void onBitmapReady(Bitmap bitmap);
}
