package com.evsaria.ies.sm.service;

import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.List;

/**
 * Each creator's key must be the interface it serves; a null or empty list leaves the module
 * unloaded.
 */
public interface IModule {

    /**
     * Create service creators for current module.
     */
    List<ICreator<?>> getServiceCreators();
}
