package com.evsaria.android.m_account.handler;

/**
 * A view an AccountHandler reports to.
 */
public interface HandlerPayload {
}
