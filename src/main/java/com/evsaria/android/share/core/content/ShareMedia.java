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
}
