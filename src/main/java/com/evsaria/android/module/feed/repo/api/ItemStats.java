/*
 * Holds one item's like count, comment count, status, the is_like flag and the author's follow
 * flag, filled by Gson from the JSON keys named in the annotations. FeedApi.refreshFeedCells
 * returns a list of these.
 */
package com.evsaria.android.module.feed.repo.api;

import com.google.gson.annotations.SerializedName;

// 帖子的点赞数、评论数、状态等统计数据
public class ItemStats {

    @SerializedName("like_count")
    private long likeCount;
    @SerializedName("comment_count")
    private long commentCount;
    @SerializedName("status")
    private int status;
    @SerializedName("author")
    private AuthorInfo author;
    @SerializedName("is_like")
    private boolean isLiked;

    public long getLikeCount() {
        return likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public int getStatus() {
        return status;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public AuthorInfo getAuthor() {
        return author;
    }

    /**
     * Only the author's is_following flag is read.
     */
    public static class AuthorInfo {
        @SerializedName("is_following")
        private boolean isFollowing;

        public boolean isFollowing() {
            return isFollowing;
        }
    }
}
