package com.evsaria.android.m_message.data;

import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.FollowViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = FollowViewHolder.class)
public class FollowItem extends NotifyItem {
    public List<UserInfo> followers; // 最新的几个粉丝
    public long count; // 总共有多少个粉丝

}
