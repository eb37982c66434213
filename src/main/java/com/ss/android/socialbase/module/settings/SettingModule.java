/*
 * Registers the settings implementation with a service framework. Each call to getServiceCreators
 * wraps a new SettingServiceImpl under the SettingService interface and returns the list of
 * creators collected so far.
 */
package com.ss.android.socialbase.module.settings;

import com.ss.android.socialbase.mi.settings.SettingService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class SettingModule implements IModule {

    private List<ICreator<?>> mSettingServices = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        // Each call appends to the same list, so calling twice leaves two creators in it.
        mSettingServices.add(new ServiceCreator(new SettingServiceImpl(), SettingService.class));
        return mSettingServices;
    }
}
