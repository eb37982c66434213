package com.evsaria.android.m_message.data;

public class Cursor2 extends BaseModel {
    long refresh_cursor;
    long loadmore_cursor;
    boolean has_more;
}
