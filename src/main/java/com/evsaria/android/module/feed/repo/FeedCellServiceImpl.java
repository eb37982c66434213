/*
 * Implements FeedCellService as a stateless pass-through. Every method fetches the FakeCellManager
 * singleton and forwards its arguments unchanged, so cell records, publish progress and both kinds
 * of listener live in that manager and are shared by all callers.
 */
package com.evsaria.android.module.feed.repo;

import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.FeedCellObserver.CellClickCallback;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.module.feed.repo.comment.FakeCellManager;

/**
 * Feed列表内单个FeedCell信息处理
 */

public class FeedCellServiceImpl implements FeedCellService {

    /**
     * The boolean is whatever FakeCellManager.addCell returns, so each call also hands the cell to
     * the manager under this feed and comment id.
     */
    @Override
    public boolean isCellVisible(long feedId, long commentId, AbsFeedCell cell) {
        return FakeCellManager.getInstance().addCell(feedId, commentId, cell);
    }

    @Override
    public void recordImpression(long feedId, long commentId, long userId, int commentType) {
        FakeCellManager.getInstance().changeCellState(feedId, commentId, userId, commentType);
    }

    @Override
    public void setCellStatus(long feedId, int isPublish) {
        FakeCellManager.getInstance().changePublishProgress(feedId, isPublish);
    }

    @Override
    public void addObserver(FeedCellObserver observer) {
        FakeCellManager.getInstance().addListener(observer);
    }

    @Override
    public void removeObserver(FeedCellObserver observer) {
        FakeCellManager.getInstance().removeListener(observer);
    }

    /**
     * Callbacks are keyed by feedId, and removeCellCallback needs the same feedId and callback to
     * detach one.
     */
    @Override
    public void addCellCallback(long feedId, CellClickCallback callback) {
        FakeCellManager.getInstance().addCellAddListener(feedId, callback);
    }

    @Override
    public void removeCellCallback(long feedId, CellClickCallback callback) {
        FakeCellManager.getInstance().removeCellAddListener(feedId, callback);
    }
}
