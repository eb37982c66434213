package com.evsaria.android.m_message.data;

import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.DiggCommentViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = DiggCommentViewHolder.class)
public class DiggCommentItem extends NotifyItem {
    public List<UserInfo> from; // 点赞人列表
    public long count; // 总共点赞人数
    public CommentItem comment;
}
