/*
 * Per-cell repository contract keyed by cell id: three ways to load a cell wrapped in ApiResult,
 * position listeners, boolean state queries and boolean-returning updates.
 */
package com.evsaria.android.mi.feed.repo;

import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.feed.repo.FeedRepoModule", module = "com.evsaria.android.module.feed.repo")
public interface FeedItemRepo {

    ApiResult<AbsFeedCell> loadCellCached(long cellId);

    ApiResult<AbsFeedCell> loadCell(long cellId);

    /**
     * Listeners are grouped by cell id, and removeCellListener takes the same id and listener pair
     * that was added.
     */
    void addCellListener(long cellId, CellPositionListener listener);

    void removeCellListener(long cellId, CellPositionListener listener);

    ApiResult<AbsFeedCell> loadCellCopy(long cellId);

    /**
     * Like the other updaters, this returns a boolean rather than the changed cell.
     */
    boolean updateCellState(long cellId, boolean isFeatured);

    boolean setCellDeleted(long cellId, boolean isDeleted);

    boolean isCellPlayed(long cellId);

    boolean isCellFavorite(long cellId);

    boolean isCellLiked(long cellId);

    boolean isCellShared(long cellId);

    boolean isCellHidden(long cellId);

    boolean updateCellFlag(long cellId, long flagType, boolean flagValue);

    boolean updateCellText(long cellId, String text);
}
