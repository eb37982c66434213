/*
 * Supplies the service locator with a VideoLogService: getKey names the interface, and get ignores
 * its arguments and returns a new no-op logging service on each call.
 */
package com.ss.android.m_videoplay;

import com.ss.android.i_videoplay.service.VideoLogService;
import com.ss.android.m_videoplay.videolog.NoOpVideoLogService;
import com.evsaria.ies.sm.service.creator.ICreator;

public class VideoLogServiceCreator implements ICreator<VideoLogService> {
    @Override
    public VideoLogService get(Object... args) {
        return new NoOpVideoLogService();
    }

    @Override
    public Class<VideoLogService> getKey() {
        return VideoLogService.class;
    }
}
