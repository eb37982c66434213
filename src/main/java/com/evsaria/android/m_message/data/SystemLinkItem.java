package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.view.SystemViewHolder;

import java.util.List;

@BindViewHolder(value = SystemViewHolder.class)
public class SystemLinkItem extends SystemItem {
    @SerializedName("title")
    public String title;
    @SerializedName("link_url")
    public String linkUrl;
    @SerializedName("schema")
    public String schema;
    @SerializedName("Images")
    public List<ImageModel> images;
}
