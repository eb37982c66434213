package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;

public class NotifyItem extends BaseModel {
    @SerializedName("message_id")
    public long id; // 消息 id
    @SerializedName("create_time")
    public long timestamp; // 消息创建时间
    @SerializedName("is_read")
    public boolean isRead; // 是否已读
}
