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
}
