package com.ss.android.i_videoplay.service;

import com.evsaria.ies.sm.service.ServiceDeclaration;

/**
 * The player module's log service; it has no calls of its own.
 */
@ServiceDeclaration(key = "com.ss.android.m_videoplay.VideoPlayModule", module = "com.ss.android.m_videoplay")
public interface VideoLogService {
}
