/*
 * Registers this module's services: each call builds a fresh list holding a new play-control
 * creator followed by a new log creator.
 */
package com.ss.android.m_videoplay;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayModule implements IModule {
    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        creators.add(new VideoPlayControlServiceCreator());
        creators.add(new VideoLogServiceCreator());
        return creators;
    }
}
