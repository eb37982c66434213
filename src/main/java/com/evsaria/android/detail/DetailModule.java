/*
 * Registers the detail module's service with the service framework: getServiceCreators pairs the
 * shared DetailModuleImpl instance with the DetailService interface and returns it inside the
 * creator list.
 */
package com.evsaria.android.detail;

import com.evsaria.android.i_detail.DetailService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class DetailModule implements IModule {
    private List<ICreator<?>> mServiceCreators = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        mServiceCreators.add(new ServiceCreator(DetailModuleImpl.getSharedInstance(), DetailService.class));
        return mServiceCreators;
    }
}
