/*
 * Holds image request settings that buildRequest copies onto a new Fresco ImageRequestBuilder for
 * a given URI. The defaults are a full fetch, high priority, default cache and decode options, no
 * resize, no postprocessor, and auto-rotate, progressive rendering and local thumbnail previews
 * all off; only resize options can be changed afterwards.
 */
package com.evsaria.android.uikit.image;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class ImageRequestOptions {
    private boolean autoRotate;
    private ImageRequest.CacheChoice cacheChoice;
    private ImageDecodeOptions decodeOptions;
    private boolean localThumbnailPreviews;
    private Postprocessor postprocessor;
    private Priority priority;
    private boolean progressiveRendering;
    private ImageRequest.RequestLevel requestLevel;
    private ResizeOptions resizeOptions;

    public static ImageRequestOptions create() {
        return new ImageRequestOptions();
    }

    private ImageRequestOptions() {
        this.requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
        this.autoRotate = false;
        this.resizeOptions = null;
        this.decodeOptions = ImageDecodeOptions.defaults();
        this.cacheChoice = ImageRequest.CacheChoice.DEFAULT;
        this.progressiveRendering = false;
        this.localThumbnailPreviews = false;
        this.priority = Priority.HIGH;
        this.postprocessor = null;
    }

    /**
     * Returns an unbuilt builder so callers can still adjust it before build(); the options
     * argument must not be null, and one options object can serve any number of URIs since each
     * call starts a new builder.
     */
    public static ImageRequestBuilder buildRequest(ImageRequestOptions imageRequestOptions, Uri resourceUri) {
        return ImageRequestBuilder.newBuilderWithSource(resourceUri).setLowestPermittedRequestLevel(imageRequestOptions.requestLevel).setAutoRotateEnabled(imageRequestOptions.autoRotate).setResizeOptions(imageRequestOptions.resizeOptions).setImageDecodeOptions(imageRequestOptions.decodeOptions).setCacheChoice(imageRequestOptions.cacheChoice).setProgressiveRenderingEnabled(imageRequestOptions.progressiveRendering).setLocalThumbnailPreviewsEnabled(imageRequestOptions.localThumbnailPreviews).setRequestPriority(imageRequestOptions.priority).setPostprocessor(imageRequestOptions.postprocessor);
    }

    /**
     * Passing null restores the default of no resizing.
     */
    public ImageRequestOptions setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }
}
