/*
 * Maps a feed cell that carries a FeedItem to a model whose view type is chosen from the item's
 * status and subtype. Inputs that are not ItemFeedCell, or that carry no feed item, are logged and
 * produce null, so callers have to handle a null model.
 */
package com.evsaria.superb.feedui.cell;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.TextFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.common.utility.Logger;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.FeedCellTypes.FeedViewTypes;

public class ItemCellMapper implements TypedCellMapper<ItemCellMapper.ItemCellModel, AbsFeedCell> {
    private static final String TAG = ItemCellMapper.class.getSimpleName();

    /**
     * Has no setters; map fills type and cell directly, so type stays 0 until map assigns it.
     */
    public static class ItemCellModel implements CellModel<AbsFeedCell> {
        private int type;
        private AbsFeedCell cell;

        @Override
        public int getType() {
            return type;
        }

        @Override
        public AbsFeedCell getData() {
            return getCell();
        }

        public AbsFeedCell getCell() {
            return cell;
        }
    }

    @Override
    public ItemCellModel map(AbsFeedCell cell_) {
        // Stays null when the input is null or any other AbsFeedCell subtype, which the first
        // branch below reports.
        ItemFeedCell cell = null;
        if (cell_ instanceof ItemFeedCell) {
            cell = (ItemFeedCell) cell_;
        }
        ItemCellModel model = null;
        if (cell == null) {
            Logger.e(TAG, "failed to create cell, cell type not supported");
        } else if (cell.getFeedItem() == null) {
            Logger.e(TAG, "failed to create cell, no feed item. cell type: " + cell.getCellType());
        } else {
            model = new ItemCellModel();
            // Stores the original reference, which is the same object as the cast cell.
            model.cell = cell_;
            FeedItem feedItem = cell.getFeedItem();
            // Status 3 is checked before the subtype and overrides it: an ImageFeedItem with
            // status 3 becomes ITEM_VIEW (11006), and with any other status becomes ARTICLE_VIEW
            // (11000).
            if (feedItem.getStatus() == 3) {
                model.type = FeedViewTypes.ITEM_VIEW;
            } else if (feedItem instanceof ImageFeedItem) {
                model.type = FeedViewTypes.ARTICLE_VIEW;
            } else if (feedItem instanceof TextFeedItem) {
                model.type = FeedViewTypes.VIDEO_VIEW;
            } else if (feedItem instanceof VideoFeedItem) {
                model.type = FeedViewTypes.ATLAS_VIEW;
            } else {
                // A FeedItem of any subtype not tested above gets view type 0.
                model.type = 0;
            }
        }
        return model;
    }

    @Override
    public int getType() {
        return 1;
    }
}
