/*
 * Narrows a generic feed cell to an ItemFeedCell, returning null instead of throwing.
 */
package com.evsaria.android.mi.feed.repo.util;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;

public class FeedCellUtils {

    // Only cells of type 1 or 4 are treated as item cells
    public static ItemFeedCell toItemFeedCell(AbsFeedCell item) {
        if (item == null) {
            return null;
        }
        // The instanceof check keeps the cast from throwing ClassCastException when a type 1 or 4
        // cell is another class; that case yields null.
        if ((item.getCellType() == 1
                || item.getCellType() == 4)
                && item instanceof ItemFeedCell) {
            return (ItemFeedCell) item;
        } else {
            return null;
        }
    }
}
