/*
 * Supplies the hot keyword list behind the SearchService interface. It keeps the last successful
 * SearchHotModel in memory, so later calls skip the request unless forceUpdate is true.
 */
package com.evsaria.android.search.service;

import com.evsaria.android.i_search.SearchService;
import com.evsaria.android.search.model.SearchHotModel;
import com.evsaria.android.search.network.SearchApi;
import com.evsaria.android.utils.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceImpl implements SearchService {

    private SearchHotModel cachedHotModel;

    @Override
    public List<String> getSearchHistory(boolean forceUpdate) {
        if (cachedHotModel == null || forceUpdate) {
            ApiResult<SearchHotModel> apiResult = SearchApi.requestHotWords();
            // A failed request keeps the previous cache; if nothing was ever loaded, the caller
            // gets a new empty list.
            if (apiResult.isSuccess()) {
                cachedHotModel = apiResult.getData();
            }
        }
        if (cachedHotModel == null) {
            return new ArrayList<>();
        } else {
            return cachedHotModel.getHotKeywords();
        }
    }

}
