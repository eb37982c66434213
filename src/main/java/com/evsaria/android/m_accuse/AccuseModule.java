/*
 * Registers the AccuseManager singleton as the AccuseService implementation. Each call to
 * getServiceCreators appends another creator to the same list and returns that list.
 */
package com.evsaria.android.m_accuse;

import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class AccuseModule implements IModule {

    private List<ICreator<?>> mServiceCreators = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        mServiceCreators.add(new ServiceCreator(AccuseManager.getInstance(), AccuseService.class));
        return mServiceCreators;
    }
}
