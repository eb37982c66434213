/*
 * Holds a destination, a format and a quality, fixed once built. They come from a Builder whose
 * only required value is the destination; format defaults to PNG and quality to 90.
 */
package com.ss.android.socialbase.imagecropper.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where and how a crop is saved.
 */
public class CropIwaSaveConfig {

    private final Uri dstUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Copies the builder's values, so later setter calls on the builder do not change a config
     * already built.
     */
    private CropIwaSaveConfig(Builder builder) {
        dstUri = builder.dstUri;
        compressFormat = builder.compressFormat;
        quality = builder.quality;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public static class Builder {
        private final Uri dstUri;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        /**
         * Passed to Bitmap.compress, which takes 0 to 100 and ignores it for lossless formats such
         * as PNG.
         */
        private int quality = 90;

        public Builder(Uri dstUri) {
            this.dstUri = dstUri;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(this);
        }
    }
}
