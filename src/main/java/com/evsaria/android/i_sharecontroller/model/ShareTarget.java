/*
 * Link-style ShareContent built by ShareData.createLinkObject from a share URL, title, content and
 * image URL, with the thumbnail path and image bytes set afterwards. It never reports a target
 * URL, video or GIF, and its duration is 0.
 */
package com.evsaria.android.i_sharecontroller.model;

import com.evsaria.android.share.core.content.ShareContent;

public class ShareTarget implements ShareContent {

    private String thumbnailPath;
    private byte[] imageData;
    private String shareUrl;
    private String title;
    private String content;
    private String imageUrl;

    public ShareTarget(String shareUrl, String title, String content, String imageUrl) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getTargetUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getImageData() {
        return imageData;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean isGif() {
        return false;
    }

    /**
     * Returns the same array as getImageData rather than a copy, so changes made through either
     * are seen by both.
     */
    @Override
    public byte[] getImageBytes() {
        return imageData;
    }

    /**
     * The description is the content, so a null content gives a null description.
     */
    @Override
    public String getDescription() {
        return getContent();
    }

    @Override
    public long getDuration() {
        return 0L;
    }
}
