package com.evsaria.android.m_message.data;

import java.util.List;

public class CommentList extends BaseModel {
    ItemInfo item;
    long count;
    List<CommentItem> comments;

    CommentList() {}
}
