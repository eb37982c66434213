/*
 * Registers the app-log service with the service registry. Each call to getServiceCreators builds
 * a new AppLogServiceImpl and adds a creator binding it to the AppLogService interface to the kept
 * list.
 */
package com.ss.android.essay.module_applog;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class AppLogModule implements IModule {

    private List<ICreator<?>> mAppLogServer = new ArrayList<>();
    @Override
    public List<ICreator<?>> getServiceCreators() {
        AppLogServiceImpl appLogService = new AppLogServiceImpl();
        mAppLogServer.add(new ServiceCreator(appLogService, AppLogService.class));
        return mAppLogServer;
    }
}
