/*
 * Registers the PushNotifier singleton as the PushUIService implementation; each
 * getServiceCreators call appends another creator to the same list and returns that list.
 */
package com.evsaria.android.m_pushui.impl;

import com.evsaria.android.i_push.PushUIService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class PushUIModule implements IModule {
    private List<ICreator<?>> mServiceCreators = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        mServiceCreators.add(new ServiceCreator(PushNotifier.getInstance(), PushUIService.class));
        return mServiceCreators;
    }
}
