/*
 * Performs the two search requests through FeedNetworkHelper.doGet with Gson parsing and returns
 * once doGet returns: suggestions for a typed keyword, and the hot keyword list. requestSuggest
 * unwraps the parsed model into its keyword list, while requestHotWords hands the parsed result
 * back as it is.
 */
package com.evsaria.android.search.network;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.HttpRequest;
import com.evsaria.android.search.model.SearchHotModel;
import com.evsaria.android.search.model.SearchSuggestModel;
import com.evsaria.android.shell.network.FeedNetworkHelper;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.json.GsonResultParser;
import com.evsaria.common.utility.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchApi {

    private static final String TAG = SearchApi.class.getSimpleName();

    public static ApiResult<List<String>> requestSuggest(String keyword, String scene) {
        HttpRequest request = null;
        try {
            // The scene string is sent as the type query parameter, next to the keyword.
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("keyword", keyword);
            queryMap.put("type", scene);
            request = HttpClient.newRequest(SearchUrls.SUGGEST_URL).addParams(queryMap);
        } catch (Exception e) {
            Logger.e(TAG, "requestFeedList error", e);
        }
        GsonResultParser resultParser = new GsonResultParser(SearchSuggestModel.class);
        ApiResult apiResult = FeedNetworkHelper.doGet(resultParser, request);
        // A failure, or a success with no parsed body, becomes ApiResult.error(). Otherwise the
        // server code is kept and only the keywords list is passed on; that list is null if the
        // field was absent from the JSON.
        if (apiResult.isSuccess() && apiResult.getData()!=null) {
            return ApiResult.of(apiResult.getCode(), ((SearchSuggestModel) apiResult.getData()).getKeywords());
        } else {
            return ApiResult.error();
        }
    }

    public static ApiResult<SearchHotModel> requestHotWords() {
        HttpRequest request = HttpClient.newRequest(SearchUrls.HOT_URL);
        GsonResultParser resultParser = new GsonResultParser(SearchHotModel.class);
        ApiResult apiResult = FeedNetworkHelper.doGet(resultParser, request);
        return apiResult;
    }
}
