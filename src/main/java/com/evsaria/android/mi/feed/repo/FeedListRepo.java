/*
 * List-level repository contract keyed by a category string, returning a FeedResponse inside an
 * ApiResult and registering CellPositionListener instances per category.
 */
package com.evsaria.android.mi.feed.repo;

import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.feed.repo.FeedRepoModule", module = "com.evsaria.android.module.feed.repo")
public interface FeedListRepo {

    ApiResult<FeedResponse> loadFeedListCached(String category);

    ApiResult<FeedResponse> loadFeedList(String category);

    /**
     * Unlike the two single-argument loads, this one takes an isCached flag from the caller.
     */
    ApiResult<FeedResponse> loadFeedListRefresh(String category, boolean isCached);

    void addFeedListListener(String category, CellPositionListener listener);

    void removeFeedListListener(String category, CellPositionListener listener);

    /**
     * Takes a key, not a category.
     */
    void clearFeedList(String key);
}
