package com.evsaria.android.m_message.data;

public class CountItem extends BaseModel {
    public static int TYPE_ALL = 1;
    public static int TYPE_COMMENT = 4;
    public static int TYPE_DIGG = 5;
    public static int TYPE_FOLLOW = 6;

    int list_type;
    long count;
}
