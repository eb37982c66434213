/*
 * Mutable holder of share parameters that ShareItem turns into share objects on demand:
 * createShareObject yields a ShareContentItem and createLinkObject yields a ShareTarget. Both copy
 * the current thumbnailPath and imageData, so these must be set before the create call to take
 * effect. Most fields come only from the constructor; title, content, extraUrl, thumbnailPath and
 * imageData also have setters.
 */
package com.evsaria.android.i_sharecontroller.model;

import android.content.Context;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;

public class ShareData {

    /**
     * Plain holder for an image path and its pixel size, returned by getImageInfo.
     */
    public static class ShareImageInfo {
        public String path;
        public int width;
        public int height;
    }

    private String title;
    private String content;
    private String extraUrl;
    private String imageUrl;
    private String thumbnailPath;
    private byte[] imageData;
    private ShareImageInfo imageInfo;
    private String shareUrl;
    private String targetUrl;
    private boolean isVideo;
    private boolean isGif;
    private boolean enableSave;
    private boolean fromCard;
    /**
     * Holds the last object built by createShareObject; each call replaces it.
     */
    private ShareContentItem shareObject;

    public ShareData(String title, String content, String imageUrl, String shareUrl, String targetUrl, String extraUrl, boolean isVideo, boolean isGif, boolean enableSave, boolean fromCard) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
        this.targetUrl = targetUrl;
        this.extraUrl = extraUrl;
        this.isVideo = isVideo;
        this.isGif = isGif;
        this.enableSave = enableSave;
        this.fromCard = fromCard;
    }

    /**
     * Builds a new ShareContentItem on each call with icon type NONE. targetUrl maps to targetUrl,
     * extraUrl to shareUrl, content to content, and fromCard to isVideo. Example:
     * buildShareItemsWithFlag with isShareVideo true yields an object whose isVideo is true.
     */
    public ShareMedia createShareObject(Context context) {
        this.shareObject = new ShareContentItem(context, IBaseShareService.AdditionIconType.NONE, this.targetUrl, this.extraUrl, this.content, fromCard);
        shareObject.setThumbnailPath(this.thumbnailPath);
        shareObject.setImageData(this.imageData);
        return this.shareObject;
    }

    /**
     * Builds a new ShareTarget from shareUrl, title, content and imageUrl. targetUrl, extraUrl and
     * the flags are not carried over, and the result reports isVideo false.
     */
    public ShareContent createLinkObject(Context context) {
        ShareTarget knot = new ShareTarget(this.shareUrl, this.title, this.content, this.imageUrl);
        knot.setThumbnailPath(this.thumbnailPath);
        knot.setImageData(this.imageData);
        return knot;
    }

    public ShareImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getExtraUrl() {
        return this.extraUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isEnableSave() {
        return enableSave;
    }

    public boolean isFromCard() {
        return fromCard;
    }
}
