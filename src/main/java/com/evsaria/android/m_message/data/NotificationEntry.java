package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;

public class NotificationEntry extends BaseModel {
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_DIGG = 2;
    public static final int TYPE_DIGG_COMMENT = 3;
    public static final int TYPE_DIGG_REPLY = 4;
    public static final int TYPE_COMMENT = 5;
    public static final int TYPE_REPLY = 6;
    public static final int TYPE_REPLY_REPLY = 7;
    public static final int TYPE_FOLLOW = 8;
    public static final int TYPE_SYSTEM_LINK = 9;

    long id; // 消息id
    @SerializedName("is_read")
    boolean isRead; // 是否已读
    long create_time; // 消息创建时间

    CommentList comment;
    DiggItem digg_item;
    DiggCommentItem digg_comment;
    DiggReplyItem digg_reply;
    FollowItem follow;
    ReplyList reply;
    ReplyReplyList reply_reply;
    SystemItem system;
    @SerializedName("system_link")
    SystemLinkItem sysLink;
    int type;
}
