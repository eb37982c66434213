package com.evsaria.android.m_message.data;

import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.DiggViewHolder;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.List;

@BindViewHolder(value = DiggViewHolder.class)
public class DiggItem extends NotifyItem {
    public List<UserInfo> from; // 点赞人列表
    public long count; // 总共点赞人数
    public ItemInfo item;
}
