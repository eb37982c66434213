package com.evsaria.android.m_message.text;

/**
 * The result of a notification request.
 */
public interface DataResult<T> {
    T getData();
}
