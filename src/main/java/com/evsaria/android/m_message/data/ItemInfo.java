package com.evsaria.android.m_message.data;

import com.evsaria.android.base.model.ImageModel;

public class ItemInfo extends BaseModel {
    public static final int STATUS_DELETE = 2; // 状态删除
    public static final int STATUS_DROPPED = 3;

    public static final int TYPE_NOTE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_LINK = 3;

    public int item_type;
    public long item_id;
    public String content; // 内容
    public ImageModel cover; // 封面图
    public int status;
}
