/*
 * The content a link share sends. The default methods expose the base getters under further names
 * and give fixed answers otherwise: not an app message, group id 0 and not an image, unless an
 * implementation overrides them. Implementers therefore have to supply only the abstract getters.
 */
package com.evsaria.android.share.core.content;

/**
 * What a link share sends.
 */
public interface ShareContent {
    String getThumbnailPath();

    String getTargetUrl();

    String getTitle();

    String getContent();

    byte[] getImageData();

    String getImageUrl();

    String getShareUrl();

    boolean isVideo();

    boolean isGif();

    byte[] getImageBytes();

    String getDescription();

    long getDuration();

    // The share handlers read the link under these names.
    default String getUrl() {
        return getShareUrl();
    }

    default byte[] getThumbData() {
        return getImageData();
    }

    default boolean isAppMessage() {
        return false;
    }

    default long getGroupId() {
        return 0;
    }

    default boolean isImage() {
        return false;
    }
}
