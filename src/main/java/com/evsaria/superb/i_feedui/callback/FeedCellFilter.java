/*
 * Single check that decides, given a context, whether a waiting feed cell may be shown.
 */
package com.evsaria.superb.i_feedui.callback;

import android.content.Context;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;

public interface FeedCellFilter {
    boolean canShowCell(Context context, AbsFeedCell waitShowCell);

}
