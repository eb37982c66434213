/*
 * Supplies the feed data layer's services to the service framework. getServiceCreators pairs a new
 * instance of each implementation with the interface it is looked up by.
 */
package com.evsaria.android.module.feed.repo;

import com.evsaria.android.mi.feed.repo.CommentService;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据层模块
 */

public class FeedRepoModule implements IModule {
    /**
     * Filled only inside getServiceCreators, which appends to this list and returns it.
     */
    private List<ICreator<?>> mFeedRepoService = new ArrayList<>();

    /**
     * Five creators are built, each binding one implementation to its interface key.
     * FeedCellStateServiceImpl is registered as FeedItemRepo, and FeedEventServiceImpl is
     * registered as CommentService.
     */
    @Override
    public List<ICreator<?>> getServiceCreators() {
        mFeedRepoService.add(new ServiceCreator<>(new FeedListServiceImpl(), FeedListRepo.class));
        mFeedRepoService.add(new ServiceCreator<>(new FeedCellStateServiceImpl(), FeedItemRepo.class));
        mFeedRepoService.add(new ServiceCreator<>(new FeedCellServiceImpl(), FeedCellService.class));
        mFeedRepoService.add(new ServiceCreator<>(new FeedServiceImpl(), FeedRepoService.class));
        mFeedRepoService.add(new ServiceCreator<>(new FeedEventServiceImpl(), CommentService.class));

        return mFeedRepoService;
    }
}
