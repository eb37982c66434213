/*
 * Registers the single ProfileServiceImpl instance as the implementation of ProfileService, so the
 * service locator can hand it out whenever ProfileService is requested.
 */
package com.evsaria.android.module.profile;

import com.evsaria.android.mi.profile.ProfileService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class ProfileModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> services = new ArrayList<>();
        services.add(new ServiceCreator<>(ProfileServiceImpl.getInstance(), ProfileService.class));
        return services;
    }
}
