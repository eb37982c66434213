/*
 * Supplies VideoPlayService to the service locator by delegating to
 * VideoControllerManager.getService.
 */
package com.ss.android.m_videoplay;

import android.content.Context;

import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_videoplay.controller.VideoControllerManager;
import com.evsaria.ies.sm.service.creator.ICreator;

public class VideoPlayControlServiceCreator implements ICreator<VideoPlayService> {
    @Override
    public VideoPlayService get(Object... args) {
        Context context = null;
        // Only a Context in the first argument is passed on; no arguments, or a non-Context first
        // argument, yields a null context.
        if (args.length > 0 && args[0] instanceof Context) {
            context = (Context) args[0];
        }
        return VideoControllerManager.getService(context);
    }

    @Override
    public Class<VideoPlayService> getKey() {
        return VideoPlayService.class;
    }
}
