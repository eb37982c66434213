package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.CommentViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = CommentViewHolder.class)
public class CommentItem extends NotifyItem {
    public static final int STATUS_DELETE = 0;
    public static final int STATUS_ALL_VISIBLE = 1;
    public static final int STATUS_SELF_VISIBLE = 2;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;

    @SerializedName("type")
    public int type;
    public int status;

    public ItemInfo item; // 被评论的详情

    public long comment_id; // 评论id
    public long comment_count; // 评论的评论数
    public String text; // 评论内容

    public UserInfo user; // 评论人信息
    public List<ImageModel> images; // 评论的图片
    public VideoModel video; // 评论的视频
    @SerializedName("cover")
    public ImageModel cover;
}
