package com.evsaria.android.m_message.data;

/**
 * 空的BaseModel
 */

public class EmptyModel extends BaseModel {
}
