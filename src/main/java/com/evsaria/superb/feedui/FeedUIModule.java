/*
 * Service-manager module that publishes the FeedUIService singleton under the FeedUiModule
 * interface.
 */
package com.evsaria.superb.feedui;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;
import com.evsaria.superb.i_feedui.FeedUiModule;

import java.util.ArrayList;
import java.util.List;

public class FeedUIModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        // Registration runs before the creator is built, and it runs again on each call of
        // getServiceCreators.
        FeedUIService.getInstance().initialize();
        creators.add(new ServiceCreator<>(FeedUIService.getInstance(), FeedUiModule.class));
        return creators;
    }
}
