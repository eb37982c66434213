/*
 * Registers the share service implementation with the service framework as the provider of
 * IBaseShareService.
 */
package com.evsaria.android.m_sharecontroller.service;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class BaseShareModule implements IModule {

    private List<ICreator<?>> updateServer = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        // Each call appends another creator with a new ShareServiceImpl to the same list.
        updateServer.add(new ServiceCreator<>(new ShareServiceImpl(), IBaseShareService.class));
        return updateServer;
    }
}
