/*
 * Implements FeedListRepo by forwarding each call to the FeedCacheManager singleton with the
 * category string as key, so list data and list listeners are held per category in that manager.
 */
package com.evsaria.android.module.feed.repo;

import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.module.feed.repo.comment.FeedCacheManager;
import com.evsaria.android.utils.ApiResult;

/**
 * Feed列表信息处理
 */

public class FeedListServiceImpl implements FeedListRepo {

    /**
     * Served by getList with the isFirst flag. loadFeedList reaches refreshList and
     * loadFeedListCached reaches loadMore, so the three differ only in the manager method they
     * reach.
     */
    @Override
    public ApiResult<FeedResponse> loadFeedListRefresh(String category, boolean isFirst) {
        return FeedCacheManager.getInstance().getList(category, isFirst);
    }

    @Override
    public ApiResult<FeedResponse> loadFeedList(String category) {
        return FeedCacheManager.getInstance().refreshList(category);
    }

    @Override
    public ApiResult<FeedResponse> loadFeedListCached(String category) {
        return FeedCacheManager.getInstance().loadMore(category);
    }

    @Override
    public void clearFeedList(String category) {
        FeedCacheManager.getInstance().clearListCache(category);
    }

    /**
     * Listeners attach to one category, and removal needs the same category and listener.
     */
    @Override
    public void addFeedListListener(String category, CellPositionListener cellPositionListener) {
        FeedCacheManager.getInstance().addListener(category, cellPositionListener);
    }

    @Override
    public void removeFeedListListener(String category, CellPositionListener cellPositionListener) {
        FeedCacheManager.getInstance().removeListener(category, cellPositionListener);
    }
}
