/*
 * Registers the search feature with the service manager by supplying a creator that binds a new
 * SearchServiceImpl to the SearchService interface.
 */
package com.evsaria.android.search.service;

import com.evsaria.android.i_search.SearchService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class SearchModule implements IModule {
    private List<ICreator<?>> mSearchService = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        // Each call appends another creator to this same list and returns the list.
        mSearchService.add(new ServiceCreator(new SearchServiceImpl(), SearchService.class));
        return mSearchService;
    }
}
