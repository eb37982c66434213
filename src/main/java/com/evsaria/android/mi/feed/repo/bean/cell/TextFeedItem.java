/*
 * Text variant of FeedItem that adds post text, hashtag profiles and an optional link preview.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.UserProfileModel;

import java.util.List;

public class TextFeedItem extends FeedItem {
    @SerializedName("text")
    private String text;
    @SerializedName("hashtag_schema")
    private List<UserProfileModel> hashtagSchema;
    @SerializedName("link")
    private LinkInfo2 link;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returned as stored, so it is null when the link key is absent; LinkInfo2.createDefault gives
     * a non-null instance when one is needed.
     */
    public LinkInfo2 getLink() {
        return link;
    }

    public void setLink(LinkInfo2 link) {
        this.link = link;
    }

    public List<UserProfileModel> getHashtagSchema() {
        return hashtagSchema;
    }

    public void setHashtagSchema(List<UserProfileModel> hashtagSchema) {
        this.hashtagSchema = hashtagSchema;
    }
}
