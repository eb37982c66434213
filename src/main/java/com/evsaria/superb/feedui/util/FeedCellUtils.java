/*
 * Pulls feed data out of a CellModel by checking its type first. It returns null rather than
 * casting when the model is null or holds another data type.
 */
package com.evsaria.superb.feedui.util;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.superb.dockerbase.cell.CellModel;

/**
 * 功能：Feed Cell工具类
 */
public class FeedCellUtils {

    /**
     * 获取AbsFeedCell对象
     */
    public static AbsFeedCell getFeedCell(CellModel cellModel) {
        return (cellModel != null && cellModel.getData() instanceof AbsFeedCell)
                ? ((AbsFeedCell) cellModel.getData())
                : null;
    }

    /**
     * 获取FeedItem对象
     */
    public static FeedItem getFeedItem2(CellModel cellModel) {
        // Narrower than getFeedCell: an AbsFeedCell that is not an ItemFeedCell gives null here,
        // and so does an ItemFeedCell whose getFeedItem returns null.
        return (cellModel != null && cellModel.getData() instanceof ItemFeedCell)
                ? ((ItemFeedCell) cellModel.getData()).getFeedItem()
                : null;
    }
}
