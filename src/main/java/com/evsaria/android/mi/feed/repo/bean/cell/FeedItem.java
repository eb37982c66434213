/*
 * Abstract Gson model for the content inside an item cell: ids, type, timestamps, status, share
 * data, author, counters, like and favorite relation, comments and several display fields,
 * extended by text, image and video subclasses. The getters for share, author, stats, item
 * relation and comments never return null. Each one creates a default object on first read and
 * stores it, so changes made through the returned object stay on the item.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedItem {
    /**
     * Read from item_id; this is a separate field from the cell_id held by the wrapping
     * AbsFeedCell.
     */
    @SerializedName("item_id")
    private long itemId;
    @SerializedName("item_type")
    private int itemType;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("status")
    private int status;
    @SerializedName("share")
    private ShareModel share;
    @SerializedName("author")
    private UserInfo author;
    @SerializedName("stats")
    private ItemStats stats;
    @SerializedName("item_relation")
    private ItemRelation itemRelation;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ShareModel getShare() {
        if (share == null) {
            share = new ShareModel();
        }
        return share;
    }

    public void setShare(ShareModel share) {
        this.share = share;
    }

    public UserInfo getAuthor() {
        // Missing author data reads as a UserInfo built by its no-argument constructor, whose
        // field values come from UserInfo itself.
        if (author == null) {
            author = new UserInfo();
        }
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public ItemStats getStats() {
        // A missing stats block reads as all counts zero, because a new ItemStats starts with
        // every long at 0.
        if (stats == null) {
            stats = new ItemStats();
        }
        return stats;
    }

    public void setStats(ItemStats stats) {
        this.stats = stats;
    }

    public ItemRelation getItemRelation() {
        // A missing relation reads as not liked and not favorited, since both booleans start
        // false.
        if (itemRelation == null) {
            itemRelation = new ItemRelation();
        }
        return itemRelation;
    }

    public void setItemRelation(ItemRelation itemRelation) {
        this.itemRelation = itemRelation;
    }

    @SerializedName("default_schema")
    private String defaultSchema;

    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }

    @SerializedName("debug_info")
    private String debugInfo;

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    @SerializedName("level")
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    @SerializedName("source")
    private int source;

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Unlike the requestId in AbsFeedCell, this one has no initializer and is null until JSON or a
     * setter supplies it.
     */
    @SerializedName("request_id")
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @SerializedName("comments")
    private List<Comment> comments;

    public List<Comment> getComments() {
        // The list handed back is the stored one, so adding a Comment to it changes the item; the
        // new list is an ArrayList, while a list set from outside is kept as passed.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Returned as stored and null when the key is absent, with no default filled in.
     */
    @SerializedName("frozen_toast")
    private String frozenToast;

    public String getFrozenToast() {
        return frozenToast;
    }

    public void setFrozenToast(String frozenToast) {
        this.frozenToast = frozenToast;
    }

    /**
     * Local state with a default of 0; it has neither SerializedName nor transient, so Gson still
     * maps it under the key feedState and it appears in serialized output.
     */
    private int feedState = 0;

    public int getFeedState() {
        return feedState;
    }

    public void setFeedState(int feedState) {
        this.feedState = feedState;
    }

    /**
     * Counter block parsed from stats, in which every counter is a long starting at 0.
     */
    public static class ItemStats {
        @SerializedName("impression_count")
        private long impressionCount;
        @SerializedName("comment_count")
        private long commentCount;
        @SerializedName("like_count")
        private long likeCount;
        @SerializedName("share_count")
        private long shareCount;
        @SerializedName("play_count")
        private long playCount;
        @SerializedName("go_detail_count")
        private long goDetailCount;

        /**
         * Returns a new ItemStats on each call with every counter at 0, the same result as the
         * constructor.
         */
        public static ItemStats createDefault() {
            return new ItemStats();
        }

        public long getGoDetailCount() {
            return goDetailCount;
        }

        public void setGoDetailCount(long goDetailCount) {
            this.goDetailCount = goDetailCount;
        }

        public void setImpressionCount(long impressionCount) {
            this.impressionCount = impressionCount;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(long commentCount) {
            this.commentCount = commentCount;
        }

        public long getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(long likeCount) {
            this.likeCount = likeCount;
        }

        public long getShareCount() {
            return shareCount;
        }

        public void setShareCount(long shareCount) {
            this.shareCount = shareCount;
        }

        public long getPlayCount() {
            return playCount;
        }

        public void setPlayCount(long playCount) {
            this.playCount = playCount;
        }
    }

    /**
     * Per-viewer flags parsed from item_relation, with is_like and is_favorite mapped to liked and
     * favorited.
     */
    public static class ItemRelation {
        @SerializedName("is_like")
        private boolean liked;
        @SerializedName("is_favorite")
        private boolean favorited;

        /**
         * Returns a new instance on each call with both flags false.
         */
        public static ItemRelation createDefault() {
            return new ItemRelation();
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public boolean isFavorited() {
            return favorited;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }
    }
}
