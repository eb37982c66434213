/*
 * Contract for cell visibility checks, status updates, impression records and two kinds of
 * listeners, annotated with the same module key as the other repo services.
 */
package com.evsaria.android.mi.feed.repo;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.feed.repo.FeedRepoModule", module = "com.evsaria.android.module.feed.repo")
public interface FeedCellService {

    boolean isCellVisible(long cellId, long taskId, AbsFeedCell feedCell);

    /**
     * Click callbacks are registered per cell id, unlike observers, which take no id.
     */
    void addCellCallback(long cellId, FeedCellObserver.CellClickCallback callback);

    void removeCellCallback(long cellId, FeedCellObserver.CellClickCallback callback);

    void addObserver(FeedCellObserver observer);

    void removeObserver(FeedCellObserver observer);

    void setCellStatus(long cellId, int cellStatus);

    void recordImpression(long cellId, long groupId, long userId, int scene);
}
