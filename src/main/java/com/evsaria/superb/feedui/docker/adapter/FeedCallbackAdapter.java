/*
 * Forwards like and follow actions from cells to the feed view model: setCellLiked becomes
 * setCellFlag and updateCellState becomes followCell, with the same arguments. When the
 * constructor received null, both calls do nothing.
 */
package com.evsaria.superb.feedui.docker.adapter;

import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellActions;

/**
 * 提供一个适配器，将cell的操作转发给viewModel
 */
public class FeedCallbackAdapter implements FeedCellActions {

    private FeedViewModel feedViewModel;

    public FeedCallbackAdapter(FeedViewModel viewModel) {
        feedViewModel = viewModel;
    }

    @Override
    public void setCellLiked(long itemId, boolean liked) {
        if (feedViewModel != null) {
            feedViewModel.setCellFlag(itemId, liked);
        }
    }

    @Override
    public void updateCellState(long id, long state, boolean mFollow) {
        if (feedViewModel != null) {
            feedViewModel.followCell(id, state, mFollow);
        }
    }
}
