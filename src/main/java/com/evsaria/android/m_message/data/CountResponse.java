package com.evsaria.android.m_message.data;

public class CountResponse extends BaseModel {
    CountData data;
}
