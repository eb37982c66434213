/*
 * Supplies the IVideoPreloadService for its key by returning the VideoPreloadServiceImpl
 * singleton, initializing it first when the arguments allow.
 */
package com.ss.android.m_ttvideoplay;

import android.content.Context;

import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.service.IVideoPreloadService;
import com.ss.android.m_ttvideoplay.preload.VideoPreloadServiceImpl;
import com.evsaria.ies.sm.service.creator.ICreator;

public class VideoPreloadServiceCreator implements ICreator<IVideoPreloadService> {

    @Override
    public IVideoPreloadService get(Object... objects) {
        // Initialization needs at least two arguments with a Context first, and the config in the
        // second slot is optional; a call with no arguments, or with only a Context, returns the
        // singleton as it is.
        if (objects.length > 1 && objects[0] instanceof Context) {
            VideoPreloadServiceImpl.init((Context) objects[0]);

            if (objects[1] instanceof IVideoPlayConfig) {
                VideoPreloadServiceImpl.getInstance().setVideoPlayConfig((IVideoPlayConfig) objects[1]);
            }
        }
        return VideoPreloadServiceImpl.getInstance();
    }

    @Override
    public Class<IVideoPreloadService> getKey() {
        return IVideoPreloadService.class;
    }
}
