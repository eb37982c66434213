/*
 * Cell subclass wrapping one FeedItem under the item key; its only constructor requires the item,
 * so no no-argument constructor exists.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;

public class ItemFeedCell extends AbsFeedCell {
    public ItemFeedCell(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @SerializedName("item")
    private FeedItem feedItem;
}
