package com.evsaria.android.m_update;

import com.evsaria.android.i_update.UpdateService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The update module UpdateService declares: the one UpdateServiceImpl, under UpdateService.
 */
public class UpdateModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        creators.add(new ServiceCreator(UpdateServiceImpl.INSTANCE, UpdateService.class));
        return creators;
    }
}
