package com.evsaria.android.m_message.data;

import java.util.List;

public class ReplyList extends BaseModel {
    CommentItem comment;
    List<ReplyItem> replies;
    long count;

    ReplyList() {}
}
