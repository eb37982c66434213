package com.evsaria.android.share.core.content;

/**
 * What a media share sends.
 */
public interface ShareMedia {
    String getShareUrl();

    boolean isVideo();

    String getTargetUrl();

    String getTitle();

    String getContent();

    byte[] getImageData();

    String getImageUrl();

    String getThumbnailPath();

    String getDescription();

    long getDuration();

    // The share handlers read the media under these names.
    default String getImagePath() {
        return getThumbnailPath();
    }

    default String getShareText() {
        return getDescription();
    }

    default byte[] getThumbData() {
        return getImageData();
    }

    default boolean isEmoji() {
        return false;
    }
}
