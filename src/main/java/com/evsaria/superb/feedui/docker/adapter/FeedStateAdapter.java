/*
 * Forwards block requests from cells to the feed view model and reports that no block is ever
 * pending.
 */
package com.evsaria.superb.feedui.docker.adapter;

import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBlocking;

public class FeedStateAdapter implements FeedCellBlocking {

    private FeedViewModel feedViewModel;

    public FeedStateAdapter(FeedViewModel viewModel) {
        feedViewModel = viewModel;
    }

    @Override
    public void setCellBlocked(long itemId, boolean blocked) {
        // There is no null check here, so the view model must not be null.
        feedViewModel.blockCell(itemId, blocked);
    }

    @Override
    public boolean hasPendingBlock() {
        return false;
    }
}
