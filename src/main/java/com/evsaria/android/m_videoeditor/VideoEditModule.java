/*
 * Registers the video editor with the service-module framework: getServiceCreators returns a fresh
 * one-element list that pairs a new VideoEditServiceImpl with the IVideoEditService interface.
 */
package com.evsaria.android.m_videoeditor;

import com.evsaria.android.i_videoeditor.IVideoEditService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class VideoEditModule implements IModule {
    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> result = new ArrayList<>();
        result.add(new ServiceCreator<>(new VideoEditServiceImpl(), IVideoEditService.class));
        return result;
    }
}
