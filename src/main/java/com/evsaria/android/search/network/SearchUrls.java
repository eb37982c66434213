/*
 * Endpoint URLs for search suggestions and for hot words, each built once by appending a fixed
 * path to ApiUrls.apiHost.
 */
package com.evsaria.android.search.network;

import com.evsaria.android.utils.url.ApiUrls;

public class SearchUrls {
    /**
     * 搜索联想
     */
    public static final String SUGGEST_URL = ApiUrls.apiHost + "bds/search/suggest/";
    /**
     * 热词
     */
    public static final String HOT_URL = ApiUrls.apiHost + "bds/search/hot/";
}
