/*
 * Registers the publish module with the service manager: getServiceCreators returns a one-element
 * list whose creator pairs the PublishService interface with the PublishServiceImpl.INSTANCE
 * object.
 */
package com.evsaria.android.module.publish.impl;

import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public final class PublishModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        creators.add(new ServiceCreator(PublishServiceImpl.INSTANCE, PublishService.class));
        return creators;
    }
}
