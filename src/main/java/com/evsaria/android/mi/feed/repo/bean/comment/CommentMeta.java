/*
 * Mutable holder for a comment id, the id of the item the comment targets, a top flag and a
 * timestamp. Every field starts at 0 or false and changes only through its setter; no JSON names
 * or serialization are declared here.
 */
package com.evsaria.android.mi.feed.repo.bean.comment;

public final class CommentMeta {

    private long targetId;

    private long commentId;

    private boolean top;

    private long timestamp;

    public final void setTargetId(long feedItemId) {
        this.targetId = feedItemId;
    }

    public final long getCommentId() {
        return commentId;
    }

    public final void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public final void setTop(boolean top) {
        this.top = top;
    }

    public final boolean isTop() {
        return top;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
