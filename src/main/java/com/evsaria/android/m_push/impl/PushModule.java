/*
 * Module entry that exposes the PushServiceImpl singleton to the service manager as the
 * PushService implementation.
 */
package com.evsaria.android.m_push.impl;

import com.evsaria.android.i_push.PushService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class PushModule implements IModule {

    private List<ICreator<?>> mServiceCreators = new ArrayList<>();
    @Override
    public List<ICreator<?>> getServiceCreators() {
        // Each call appends a new creator to the same list and returns that list.
        mServiceCreators.add(new ServiceCreator<>(PushServiceImpl.getInstance(), PushService.class));
        return mServiceCreators;
    }
}
