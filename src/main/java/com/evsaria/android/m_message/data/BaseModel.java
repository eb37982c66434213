package com.evsaria.android.m_message.data;

public class BaseModel {
}
