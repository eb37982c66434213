/*
 * Merges fresh server data for a feed cell into the instance already held in the feed cache, so
 * that every screen holding that cached object sees the update. resolveCell looks up the cached
 * twin and calls mergeCell, while applyUpdate folds a smaller stats record into a cached cell.
 * Both build an int of bit flags, one bit per changed field, and pass any non-zero result to
 * FeedActionManager.notifyCellChanged. The cached object is changed in place and is the one
 * callers keep.
 */
package com.evsaria.android.module.feed.repo.comment;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.util.FeedCellUtils;
import com.evsaria.android.module.feed.repo.api.ItemStats;

/**
 * Cell 合并器
 */
public class CellMerger {

    /**
     * 把 newCell 合并到缓存中的同一个 cell 上
     * @param newCell 新的 cell
     * @return 缓存中的 cell，没有缓存时返回 newCell
     */
    public static AbsFeedCell resolveCell(AbsFeedCell newCell) {
        // With no cached twin, oldCell is null, mergeCell returns 0, nothing is notified and
        // newCell itself is returned; newCell is not put into the cache here.
        AbsFeedCell oldCell = FeedCacheManager.getInstance().getCell(newCell.getCellId());
        int mergeType = CellMerger.mergeCell(oldCell, newCell);
        if (mergeType > 0) {
            FeedActionManager.getInstance().notifyCellChanged(oldCell, mergeType);
        }
        return oldCell != null ? oldCell : newCell;
    }

    /**
     * 使用 newCell 来更新原有的 cell
     * @param oldCell 原有的 cell
     * @param newCell 新的 cell
     * @return 发生变更的类型标志位，0 表示没有更新
     */
    public static int mergeCell(AbsFeedCell oldCell, AbsFeedCell newCell) {
        int mergeType = 0;
        // Returns 0 without touching anything unless both cells exist and agree on cell id and
        // cell type.
        if (oldCell == null || newCell == null || oldCell.getCellId() != newCell.getCellId() || oldCell.getCellType() != newCell.getCellType()) {
            return mergeType;
        }

        // A mix comment is only filled in when the cached cell has none, and it sets no flag, so
        // it never triggers a notification by itself.
        if(oldCell.getMixComment() == null && newCell.getMixComment() != null) {
            oldCell.setMixComment(newCell.getMixComment());
        }

        if (oldCell instanceof ItemFeedCell && newCell instanceof ItemFeedCell) {
            FeedItem oldFeedItem = ((ItemFeedCell) oldCell).getFeedItem();
            FeedItem newFeedItem = ((ItemFeedCell) newCell).getFeedItem();
            // Item fields are merged only when both cells wrap an item with the same id and type.
            // Each differing field is copied from new to old and ORs in its own bit, e.g. a
            // changed liked state and like count give 8 | 4 = 12.
            if (oldFeedItem != null && newFeedItem != null && oldFeedItem.getItemId() == newFeedItem.getItemId() && oldFeedItem.getItemType() == newFeedItem.getItemType()) {
                if (oldFeedItem.getItemRelation() != null && newFeedItem.getItemRelation() != null) {
                    if (oldFeedItem.getItemRelation().isLiked() != newFeedItem.getItemRelation().isLiked()) {
                        oldFeedItem.getItemRelation().setLiked(newFeedItem.getItemRelation().isLiked());
                        mergeType = mergeType | 8;
                    }
                    if (oldFeedItem.getItemRelation().isFavorited() != newFeedItem.getItemRelation().isFavorited()) {
                        oldFeedItem.getItemRelation().setFavorited(newFeedItem.getItemRelation().isFavorited());
                        mergeType = mergeType | 0x40;
                    }
                }
                if(oldFeedItem.getAuthor() != null && newFeedItem.getAuthor() != null && oldFeedItem.getAuthor().isFollowing() != newFeedItem.getAuthor().isFollowing()) {
                    oldFeedItem.getAuthor().setFollowing(newFeedItem.getAuthor().isFollowing());
                    mergeType = mergeType | 0x10;
                }
                // Counts are copied in either direction here, unlike applyUpdate, which never
                // lowers the comment count.
                if (oldFeedItem.getStats() != null && newFeedItem.getStats() != null) {
                    if (oldFeedItem.getStats().getCommentCount() != newFeedItem.getStats().getCommentCount()) {
                        oldFeedItem.getStats().setCommentCount(newFeedItem.getStats().getCommentCount());
                        mergeType = mergeType | 0x200;
                    }
                    if (oldFeedItem.getStats().getLikeCount() != newFeedItem.getStats().getLikeCount()) {
                        oldFeedItem.getStats().setLikeCount(newFeedItem.getStats().getLikeCount());
                        mergeType = mergeType | 4;
                    }
                }
                if(oldFeedItem.getStatus() != newFeedItem.getStatus()) {
                    oldFeedItem.setStatus(newFeedItem.getStatus());
                    mergeType = mergeType | 0x20;
                }

                if(oldFeedItem.getFeedState() != newFeedItem.getFeedState()) {
                    oldFeedItem.setFeedState(newFeedItem.getFeedState());
                    mergeType = mergeType | 0x80;
                }
            }
        }
        return mergeType;
    }

    /**
     *
     * @param oldCell 原有的 cell
     * @param itemStats 最新的统计数据
     * @return 是否进行数据更新
     */
    public static boolean applyUpdate(AbsFeedCell oldCell, ItemStats itemStats) {
        // itemStats is read without a null check, so callers must pass a non-null record; a cell
        // that is not an item cell, or that lacks an item or stats, yields false with no change.
        ItemFeedCell oldItemFeedCell = FeedCellUtils.toItemFeedCell(oldCell);
        if (oldItemFeedCell == null || oldItemFeedCell.getFeedItem() == null || oldItemFeedCell.getFeedItem().getStats() == null) {
            return false;
        }
        int typeChange = 0;
        FeedItem.ItemStats oldItemStats = oldItemFeedCell.getFeedItem().getStats();

        if (itemStats.getLikeCount() != oldItemStats.getLikeCount()) {
            oldItemStats.setLikeCount(itemStats.getLikeCount());
            typeChange = typeChange | 4;
        }
        // For example, a stored comment count of 7 with 5 reported stays 7 and sets no bit, while
        // 9 reported becomes 9 and sets 0x200.
        if(itemStats.getCommentCount() > oldItemStats.getCommentCount()) {
            oldItemStats.setCommentCount(itemStats.getCommentCount()); //只有评论数比现有大的时候才进行刷新
            typeChange = typeChange | 0x200;
        }
        if(oldItemFeedCell.getFeedItem().getAuthor() != null && itemStats.getAuthor() != null && oldItemFeedCell.getFeedItem().getAuthor().isFollowing() != itemStats.getAuthor().isFollowing()) {
            oldItemFeedCell.getFeedItem().getAuthor().setFollowing(itemStats.getAuthor().isFollowing());
            typeChange = typeChange | 0x10;
        }

        // Unlike mergeCell, the liked flag is taken straight from the stats record, and only the
        // cached relation is checked for null.
        if (oldItemFeedCell.getFeedItem().getItemRelation() != null && oldItemFeedCell.getFeedItem().getItemRelation().isLiked() != itemStats.isLiked()) {
            oldItemFeedCell.getFeedItem().getItemRelation().setLiked(itemStats.isLiked());
            typeChange = typeChange | 8;
        }

        // Only statuses 2 and 3 are copied, and the 0x20 bit is set even when the stored status
        // already equals the reported one, so each such sync notifies listeners; other status
        // values are ignored.
        if (itemStats.getStatus() == 2 || itemStats.getStatus() == 3) {
            oldItemFeedCell.getFeedItem().setStatus(itemStats.getStatus());
            typeChange = typeChange | 0x20;
        }

        // True only when some bit was set, after listeners and the cache have been told; an
        // unchanged record returns false.
        if (typeChange > 0) {
            FeedActionManager.getInstance().notifyCellChanged(oldCell, typeChange);
            return true;
        }
        return false;
    }

}
