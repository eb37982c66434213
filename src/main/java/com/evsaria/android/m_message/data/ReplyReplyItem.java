package com.evsaria.android.m_message.data;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.ReplyReplyViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = ReplyReplyViewHolder.class)
public class ReplyReplyItem extends NotifyItem {
    public int status;
    public long reply_id; // 回复2 id

    public String text; // 回复内容
    public long reply_count; // 回复的回复条数

    public ReplyItem reply; // 所属回复1
    public UserInfo user; // 回复人信息
    public List<ImageModel> images; // 回复2 的图片
    public VideoModel video; // 回复的视频
}
