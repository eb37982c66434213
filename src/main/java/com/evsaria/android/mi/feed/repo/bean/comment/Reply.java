/*
 * Comment subtype for a reply, adding its own id and what it answers: the reply it responds to,
 * the comment it responds to and that comment's id. Gson fills these from the reply_* keys, and
 * unset keys leave null references and zero ids.
 */
package com.evsaria.android.mi.feed.repo.bean.comment;

import com.google.gson.annotations.SerializedName;

public final class Reply extends Comment {


    @SerializedName("reply_id")
    private long replyId;

    /**
     * Typed as Reply itself, so a parsed reply can hold a chain of nested replies, each read
     * through getReply.
     */
    @SerializedName("reply_to_reply")
    private Reply reply;

    @SerializedName("reply_to_comment")
    private Comment comment;

    @SerializedName("reply_to_comment_id")
    private long replyToCommentId;

    public final long getReplyId() {
        return replyId;
    }

    public final void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public final Reply getReply() {
        return reply;
    }

    public final void setReply(Reply reply) {
        this.reply = reply;
    }

    public final Comment getComment() {
        return comment;
    }

    public final void setComment(Comment comment) {
        this.comment = comment;
    }

    public final long getReplyToCommentId() {
        return replyToCommentId;
    }

    public final void setReplyToCommentId(long commentId) {
        replyToCommentId = commentId;
    }

}
