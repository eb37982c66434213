package com.evsaria.android.m_message.data;

import java.util.List;

public class ReplyReplyList extends BaseModel {
    ReplyItem reply; // 所属 reply
    List<ReplyReplyItem> replies;
}
