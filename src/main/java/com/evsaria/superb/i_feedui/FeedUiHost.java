/*
 * Host callbacks for the feed UI: cell updates, toast text, loading state and the cell presenter.
 */
package com.evsaria.superb.i_feedui;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;

public interface FeedUiHost {

    void onCellUpdated(AbsFeedCell cell);

    void showToast(String message);

    void setLoading(boolean feedRefreshing);

    FeedCellPresenter getCellCallbacks();

}
