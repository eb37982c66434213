/*
 * Registers this module's services: each call of getServiceCreators builds a new list holding one
 * VideoPreloadServiceCreator, so IVideoPreloadService is the only service offered.
 */
package com.ss.android.m_ttvideoplay;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.ArrayList;
import java.util.List;

public class TTVideoPlayModule implements IModule{
    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> res = new ArrayList<>();
        res.add(new VideoPreloadServiceCreator());
        return res;
    }
}
