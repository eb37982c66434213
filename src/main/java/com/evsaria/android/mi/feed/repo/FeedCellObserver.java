/*
 * Feed cell callbacks: a change notification carrying cell id, feed type, cell and change code,
 * plus nested click and typed-action callbacks.
 */
package com.evsaria.android.mi.feed.repo;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;

public interface FeedCellObserver {
    void onCellChanged(long cellId, long feedType, AbsFeedCell feedCell, int changedType);

    interface CellClickCallback {
        void onCellClick(long cellId, AbsFeedCell feedCell);
    }

    interface CellActionCallback {
        void onCellAction(long cellId, AbsFeedCell feedCell, int type);
    }
}
