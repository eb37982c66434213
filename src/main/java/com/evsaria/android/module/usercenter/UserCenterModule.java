/*
 * Registers the user center with the service manager by returning a one-element list whose creator
 * pairs the UserCenterService interface with the UserCenterServiceImpl singleton, which is created
 * here if it does not exist yet.
 */
package com.evsaria.android.module.usercenter;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class UserCenterModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creatorList = new ArrayList<>();
        creatorList.add(new ServiceCreator(UserCenterServiceImpl.getInstance(), UserCenterService.class));
        return creatorList;
    }

}
