/*
 * Callback that receives a feed cell and its integer position.
 */
package com.evsaria.android.mi.feed.repo.listener;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;

public interface CellPositionListener {

    void onCellPosition(AbsFeedCell feedCell, int position);
}
