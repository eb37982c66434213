package com.evsaria.android.m_message.data;

public class NotificationResponse extends BaseModel {
    NotificationData data;

    NotificationResponse() {}
}
