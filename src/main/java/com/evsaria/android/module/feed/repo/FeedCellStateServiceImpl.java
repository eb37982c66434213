/*
 * Implements FeedItemRepo for per-cell state by forwarding every call to the FeedActionManager
 * singleton, which holds the cells and their per-cell listeners. Each method passes its cellId and
 * any extra arguments straight through and returns the manager's result, so behaviour and side
 * effects are defined by the manager method reached.
 */
package com.evsaria.android.module.feed.repo;

import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.module.feed.repo.comment.FeedActionManager;
import com.evsaria.android.utils.ApiResult;

/**
 * Feed列表内单个FeedCell信息处理
 */

public class FeedCellStateServiceImpl implements FeedItemRepo {

    /**
     * The three loaders differ only in the manager method used: this one reaches getCell,
     * loadCellCopy reaches loadCell, and loadCellCached reaches syncCellStatus.
     */
    @Override
    public ApiResult<AbsFeedCell> loadCell(long cellId) {
        return FeedActionManager.getInstance().getCell(cellId);
    }

    @Override
    public ApiResult<AbsFeedCell> loadCellCopy(long cellId) {
        return FeedActionManager.getInstance().loadCell(cellId);
    }

    @Override
    public ApiResult<AbsFeedCell> loadCellCached(long cellId) {
        return FeedActionManager.getInstance().syncCellStatus(cellId);
    }

    @Override
    public boolean updateCellState(long cellId, boolean isLiked) {
        return FeedActionManager.getInstance().setItemLiked(cellId, isLiked);
    }

    @Override
    public boolean setCellDeleted(long cellId, boolean isFavorite) {
        return FeedActionManager.getInstance().setItemFavorite(cellId, isFavorite);
    }

    /**
     * The boolean comes from FeedActionManager.deleteCell for this cell, so calling this runs that
     * method.
     */
    @Override
    public boolean isCellLiked(long cellId) {
        return FeedActionManager.getInstance().deleteCell(cellId);
    }

    @Override
    public boolean isCellFavorite(long cellId) {
        return FeedActionManager.getInstance().markItemDeleted(cellId);
    }

    @Override
    public boolean updateCellText(long cellId, String content) {
        return FeedActionManager.getInstance().updateCellField(cellId, content);
    }

    /**
     * This and the next two methods return the results of incrementPlayCount,
     * incrementDownloadCount and incrementShareCount in that order, so each call runs the matching
     * increment.
     */
    @Override
    public boolean isCellShared(long cellId) {
        return FeedActionManager.getInstance().incrementPlayCount(cellId);
    }

    @Override
    public boolean isCellPlayed(long cellId) {
        return FeedActionManager.getInstance().incrementDownloadCount(cellId);
    }

    @Override
    public boolean isCellHidden(long cellId) {
        return FeedActionManager.getInstance().incrementShareCount(cellId);
    }

    /**
     * cellId, flag and isHidden reach setCommentLiked unchanged and in that order.
     */
    @Override
    public boolean updateCellFlag(long cellId, long flag, boolean isHidden) {
        return FeedActionManager.getInstance().setCommentLiked(cellId, flag, isHidden);
    }

    /**
     * Listeners are registered per cellId, and removeCellListener needs the same cellId and
     * listener to detach one.
     */
    @Override
    public void addCellListener(long cellId, CellPositionListener cellPositionListener) {
        FeedActionManager.getInstance().addCellListener(cellId, cellPositionListener);
    }

    @Override
    public void removeCellListener(long cellId, CellPositionListener cellPositionListener) {
        FeedActionManager.getInstance().removeCellListener(cellId, cellPositionListener);
    }
}
