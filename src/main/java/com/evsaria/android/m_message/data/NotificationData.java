package com.evsaria.android.m_message.data;

import java.util.List;

public class NotificationData extends BaseModel {
    List<NotificationEntry> notifications;
    Cursor2 cursor;

    NotificationData() {}
}
