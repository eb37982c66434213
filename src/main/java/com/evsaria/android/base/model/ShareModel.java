/*
 * Carries the four texts used to share something (title, content, image URL and share URL), each
 * mapped by Gson to a snake_case key, with plain getters and setters and a Serializable form.
 */
package com.evsaria.android.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What an item or comment is shared as.
 */
public class ShareModel implements Serializable {
    /**
     * A fixed version id: changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("share_url")
    private String shareUrl;

    /**
     * Returns a fresh instance with every field null, so callers never share one default object.
     */
    public static ShareModel defaultObject() {
        return new ShareModel();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
