package com.evsaria.android.mi.feed.repo.bean.comment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of a user's comment list: a comment or a reply, with the item it belongs to.
 */
public class MixComment implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long id;
    @SerializedName("item_id")
    private long itemId;
    @SerializedName("comment")
    private Comment comment;
    @SerializedName("reply")
    private Reply reply;
    @SerializedName("request_id")
    private String requestId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * 1 for a comment, 2 for a reply, 0 when the row holds neither.
     */
    public int getCommentType() {
        return comment != null ? 1 : reply != null ? 2 : 0;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
