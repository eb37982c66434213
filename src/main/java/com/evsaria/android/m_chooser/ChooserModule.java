/*
 * Registers one ChooserImpl instance as the creator for ChooserService; each getServiceCreators
 * call builds a new list and a new ChooserImpl.
 */
package com.evsaria.android.m_chooser;

import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class ChooserModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> creators = new ArrayList<>();
        creators.add(new ServiceCreator(new ChooserImpl(), ChooserService.class));
        return creators;
    }
}
