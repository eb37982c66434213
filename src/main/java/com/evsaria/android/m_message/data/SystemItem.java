package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.SystemViewHolder;

@BindViewHolder(value = SystemViewHolder.class)
public class SystemItem extends NotifyItem {
    @SerializedName("text")
    public String text;
    @SerializedName("avatar")
    public ImageModel avatar;
}
