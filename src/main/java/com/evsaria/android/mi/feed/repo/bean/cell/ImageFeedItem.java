/*
 * Image variant of FeedItem that adds a cover image, full-size and thumbnail image lists, text and
 * hashtag profiles, each mapped by Gson from its own key.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.UserProfileModel;

import java.util.List;

public class ImageFeedItem extends FeedItem {
    @SerializedName("cover_image")
    private ImageModel coverImage;
    @SerializedName("multi_image")
    private List<ImageModel> multiImage;
    @SerializedName("text")
    private String text;
    @SerializedName("hashtag_schema")
    private List<UserProfileModel> hashtagSchema;
    @SerializedName("multi_thumb")
    private List<ImageModel> multiThumb;

    /**
     * Unlike the lazy getters in FeedItem, the list getters here return the stored field, so they
     * are null when the key is absent.
     */
    public List<ImageModel> getMultiImage() {
        return multiImage;
    }

    public void setMultiImage(List<ImageModel> multiImage) {
        this.multiImage = multiImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Parsed from multi_thumb, separately from multi_image, and the class does not tie the sizes
     * of the two lists together.
     */
    public List<ImageModel> getMultiThumb() {
        return multiThumb;
    }

    public void setMultiThumb(List<ImageModel> multiThumb) {
        this.multiThumb = multiThumb;
    }

    public void setCoverImage(ImageModel imageModel) {
        this.coverImage = imageModel;
    }

    public List<UserProfileModel> getHashtagSchema() {
        return hashtagSchema;
    }

    public void setHashtagSchema(List<UserProfileModel> hashtagSchema) {
        this.hashtagSchema = hashtagSchema;
    }
}
