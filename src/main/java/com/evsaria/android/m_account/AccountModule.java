/*
 * Registers one service with the service manager: AccountServiceImpl.INSTANCE as the
 * implementation of AccountService, returned in a new list on each call.
 */
package com.evsaria.android.m_account;

import com.evsaria.android.i_account.AccountService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class AccountModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        creators.add(new ServiceCreator(AccountServiceImpl.INSTANCE, AccountService.class));
        return creators;
    }
}
