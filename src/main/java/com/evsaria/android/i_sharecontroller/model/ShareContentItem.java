/*
 * ShareMedia object built by ShareData.createShareObject. It returns the constructor's shareUrl,
 * its isVideo flag, and its content as the description, plus a thumbnail path and image bytes that
 * are set afterwards through setters. getTargetUrl, getTitle, getContent and getImageUrl return
 * null and getDuration returns 0 whatever the constructor received, so consumers reach the content
 * only through getDescription.
 */
package com.evsaria.android.i_sharecontroller.model;

import android.content.Context;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.share.core.content.ShareMedia;

public class ShareContentItem implements ShareMedia {

    private String thumbnailPath;
    private byte[] imageData;
    private final Context context;
    private String targetUrl;
    private String shareUrl;
    private IBaseShareService.AdditionIconType iconType;
    private String content;
    private boolean isVideo;

    public ShareContentItem(Context context, IBaseShareService.AdditionIconType iconType, String targetUrl, String shareUrl,
                            String content, boolean isVideo) {
        // Stores the application context rather than the caller's, so this item does not hold on
        // to a passed-in Activity; context must not be null.
        this.context = context.getApplicationContext();
        this.targetUrl = targetUrl;
        this.shareUrl = shareUrl;
        this.iconType = iconType;
        this.content = content;
        this.isVideo = isVideo;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public String getTargetUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public byte[] getImageData() {
        return imageData;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getDescription() {
        return content;
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
