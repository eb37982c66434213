/*
 * Supplies a VideoLogService that declares no members of its own.
 */
package com.ss.android.m_videoplay.videolog;

import com.ss.android.i_videoplay.service.VideoLogService;

public class NoOpVideoLogService implements VideoLogService {
}
