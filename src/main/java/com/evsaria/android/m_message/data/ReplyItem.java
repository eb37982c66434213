package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.ReplyViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = ReplyViewHolder.class)
public class ReplyItem extends NotifyItem {
    public static final int STATUS_DELETE = 0;
    public static final int STATUS_ALL_VISIBLE = 1;
    public static final int STATUS_SELF_VISIBLE = 2;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;

    @SerializedName("type")
    public int type;

    public int status;
    public long reply_id; // 回复 id
    @SerializedName("reply_to_comment_id")
    public long parentCommentId; // 所属父评论的 id

    public String text; // 回复内容
    public long reply_count; // 回复的回复条数

    public CommentItem comment; // 所属评论
    public UserInfo user; // 回复人信息
    public List<ImageModel> images; // 回复的图片
    public VideoModel video; // 回复的视频
    @SerializedName("cover")
    public ImageModel cover;
}
