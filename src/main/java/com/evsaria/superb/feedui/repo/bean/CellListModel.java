/*
 * Pairs a FeedResponse with the cell models built for display, plus an enabled flag. It is a plain
 * holder with no logic of its own.
 */
package com.evsaria.superb.feedui.repo.bean;

import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.superb.dockerbase.cell.CellModel;

import java.util.List;

public final class CellListModel {
    private FeedResponse feedItem;
    private List<? extends CellModel<?>> cellItems;
    /**
     * Starts true, so a new model counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public final void setFeedItem(FeedResponse feedItem) {
        this.feedItem = feedItem;
    }

    public final List<CellModel<?>> getCellItems() {
        return (List<CellModel<?>>) cellItems;
    }

    public final void setCellItems(List<? extends CellModel<?>> cellItems) {
        this.cellItems = cellItems;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
