/*
 * Applies user actions on feed items and comments to the cached cells, sends the matching server
 * requests through FeedApi, and broadcasts each change. Cells come from FeedCacheManager. A change
 * mutates the cached object in place and then calls notifyCellChanged with a type code, which
 * informs FeedCacheManager at once and posts a call to the per-cell CellPositionListener sets
 * through a Handler. Some actions update locally first and call the server afterwards without
 * reading its answer, while favoriting and deleting wait for the server result before touching the
 * cache. Comment events are routed through handleCommentEvent to separate comment and reply paths.
 */
package com.evsaria.android.module.feed.repo.comment;

import android.content.Context;
import android.os.Handler;

import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.Reply;
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState;
import com.evsaria.android.mi.feed.repo.util.FeedCellUtils;
import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.android.module.feed.repo.api.FeedApi;
import com.evsaria.android.module.feed.repo.api.ItemStats;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FeedActionManager {

    private final static String TAG = FeedCacheManager.class.getSimpleName();


    private Context context;

    /**
     * 同一个 Cell，有可能在页面中同时存在多个位置，需要同时进行同样的操作；
     */
    private Map<Long, Set<CellPositionListener>> cellListeners = new ConcurrentHashMap<>();

    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, and listener callbacks run on it.
     */
    private Handler handler = new Handler();

    private FeedActionManager() {
    }


    public static FeedActionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    private AbsFeedCell getCachedCell(long cellId) {
        return FeedCacheManager.getInstance().getCell(cellId);
    }

    /**
     * A cache miss is reported as failure code 10000003 with a null body, never by fetching.
     */
    public ApiResult<AbsFeedCell> getCell(long cellId) {
        AbsFeedCell cachedCell = getCachedCell(cellId);
        if (cachedCell != null) {
            return ApiResult.success("success", cachedCell);
        }
        return ApiResult.failure(10000003, "", null);
    }

    /**
     * 从网络拉取 Cell
     * @param cellId cell id
     * @return 拉取结果
     */
    public ApiResult<AbsFeedCell> loadCell(long cellId) {
        ApiResult<AbsFeedCell> apiResult = FeedApi.requestFeedCell(cellId);
        // On success the fetched cell is merged into any cached twin, which notifies listeners,
        // and is added to the cache only if no twin exists; the raw fetched result is still what
        // gets returned.
        if (apiResult.isSuccess()) {
            CellMerger.resolveCell(apiResult.getData());
            AbsFeedCell cachedCell = getCachedCell(apiResult.getData().getCellId());
            if (cachedCell == null) {
                // 缓存中没有时补充缓存，避免其他页面再次从网络拉取
                FeedCacheManager.getInstance().addCell(apiResult.getData());
            }
        }
        return apiResult;
    }

    /**
     * 同步最新的 Cell 的状态
     *
     * @param cellId cell id
     * @return 同步结果
     */
    public ApiResult<AbsFeedCell> syncCellStatus(long cellId) {
        // Requests stats for just this id and uses the first record returned.
        ApiResult<List<ItemStats>> apiResult = FeedApi.refreshFeedCells(new String[]{Long.toString(cellId)});
        ItemStats itemStats;
        if (apiResult.isSuccess() && apiResult.getData() != null && apiResult.getData().size() > 0) {
            itemStats = apiResult.getData().get(0);
            AbsFeedCell oldCell = getCachedCell(cellId);
            // Success means some field actually changed; an unchanged record, an empty response
            // and a network error all come back as the same failure.
            if (CellMerger.applyUpdate(oldCell, itemStats)) {
                return ApiResult.success("", oldCell);
            }
        }
        return ApiResult.failure(10000003, "", null);
    }

    public boolean setItemLiked(long cellId, boolean like) {
        boolean success = false;
        AbsFeedCell absFeedCell = getCachedCell(cellId);
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(absFeedCell);
        if (itemFeedCell != null) {
            // The relation and the count change together under the cell's lock, e.g. like=true on
            // a count of 10 gives 11. A request equal to the current state changes nothing and
            // returns false.
            synchronized (itemFeedCell) {
                if (itemFeedCell.getFeedItem() != null
                        && itemFeedCell.getFeedItem().getItemRelation() != null
                        && itemFeedCell.getFeedItem().getItemRelation().isLiked() != like) {
                    itemFeedCell.getFeedItem().getItemRelation().setLiked(like);
                    if (itemFeedCell.getFeedItem().getStats() != null) {
                        long originCount = itemFeedCell.getFeedItem().getStats().getLikeCount();
                        itemFeedCell.getFeedItem().getStats().setLikeCount(like ? originCount + 1 : originCount - 1);
                    }
                    success = true;
                }
            }
            // The server call and the type-2 notification happen outside the lock, and the server
            // result is not checked, so the local state stays changed whatever the request
            // returns.
            if (success) {
                FeedApi.setItemLiked(cellId, like);
                notifyCellChanged(absFeedCell, 2);
            }
        }
        return success;
    }

    public boolean setItemFavorite(long cellId, boolean like) {
        AbsFeedCell absFeedCell = getCachedCell(cellId);
        ItemFeedCell itemFeedCell = null;
        boolean success = false;
        // Unlike liking, the server is asked first, and the local favorite flag changes only on
        // success.
        if (like) {
            success = FeedApi.submitFavoriteItem(cellId);
        } else {
            success = FeedApi.submitUnfavoriteItem(cellId);
        }
        if (success) {
            itemFeedCell = FeedCellUtils.toItemFeedCell(absFeedCell);
            if (itemFeedCell != null && itemFeedCell.getFeedItem() != null
                    && itemFeedCell.getFeedItem().getItemRelation() != null) {
                itemFeedCell.getFeedItem().getItemRelation().setFavorited(like);
            }
            if (!like) {
                FeedCacheManager.getInstance().removeCell(cellId, "8");//取消收藏后，收藏列表的缓存需要同步更新
            }
            // The return value is the server result, even when the cell is not cached and nothing
            // local changed.
            if (absFeedCell != null) {
                notifyCellChanged(absFeedCell, 64);
            }

        }
        return success;
    }

    public boolean incrementPlayCount(long cellId) {
        // The go-detail request is sent whether or not the cell is cached; the local go-detail
        // counter is bumped without a notification.
        FeedApi.submitGoDetail(cellId);
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(getCachedCell(cellId));
        boolean success = false;
        if (itemFeedCell != null && itemFeedCell.getFeedItem() != null
                && itemFeedCell.getFeedItem().getStats() != null) {
            synchronized (itemFeedCell) {
                FeedItem.ItemStats originStats = itemFeedCell.getFeedItem().getStats();
                originStats.setGoDetailCount(originStats.getGoDetailCount() + 1);
                success = true;
            }
        }
        return success;
    }

    public boolean incrementDownloadCount(long cellId) {
        // Sends the play request and bumps the local play count, again without a notification.
        FeedApi.submitPlayItem(cellId);
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(getCachedCell(cellId));
        boolean success = false;
        if (itemFeedCell != null && itemFeedCell.getFeedItem() != null
                && itemFeedCell.getFeedItem().getStats() != null) {
            synchronized (itemFeedCell) {
                FeedItem.ItemStats originStats = itemFeedCell.getFeedItem().getStats();
                originStats.setPlayCount(originStats.getPlayCount() + 1);
                success = true;
            }
        }
        return success;
    }

    public boolean incrementShareCount(long cellId) {
        // Of the three counter methods, only this one notifies listeners, with type 256.
        FeedApi.submitShareItem(cellId);
        AbsFeedCell absFeedCell = getCachedCell(cellId);
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(absFeedCell);
        boolean success = false;
        if (itemFeedCell != null && itemFeedCell.getFeedItem() != null
                && itemFeedCell.getFeedItem().getStats() != null) {
            synchronized (itemFeedCell) {
                FeedItem.ItemStats originStats = itemFeedCell.getFeedItem().getStats();
                originStats.setShareCount(originStats.getShareCount() + 1);
            }
            success = true;
            notifyCellChanged(absFeedCell, 256);
        }
        return success;
    }

    public boolean markItemDeleted(long cellId) {
        // Any cached item cell is marked status 3 and notified with 8192; nothing is sent to the
        // server.
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(getCachedCell(cellId));
        if (itemFeedCell == null) {
            return false;
        } else {
            itemFeedCell.getFeedItem().setStatus(3);
            notifyCellChanged(itemFeedCell, 8192);
        }
        return true;
    }

    /**
     * Drops the cell from the one cache list named by listKey and returns FeedCacheManager's
     * answer.
     */
    public boolean updateCellField(long cellId, String listKey) {
        return FeedCacheManager.getInstance().removeCell(cellId, listKey);
    }

    public boolean deleteCell(long cellId) {
        AbsFeedCell cell = getCachedCell(cellId);
        // The placeholder is removed before the server call, so it is gone even when deletion
        // fails.
        AbsFeedCell cateCell = FakeCellManager.getInstance().removeCell(cellId);
        boolean success = FeedApi.submitDeleteItem(cellId);
        // A cached cell is purged from every list only when the server agrees. Otherwise a removed
        // placeholder has its publish flow opened with its id, and either way type 1 is sent. The
        // result is the server answer alone.
        if (cell != null && success) {
            FeedCacheManager.getInstance().removeCellFromAllLists(cellId);
            notifyCellChanged(cell, 1);
        } else if(cateCell != null) {
            PublishService publishService = ServiceLocator.create(PublishService.class);
            if(publishService != null) {
                publishService.openPublish(cateCell.getCellId());
            }
            notifyCellChanged(cateCell, 1);
        }
        return success;
    }

    /**
     * 点赞某个评论
     *
     * @param cellId cell id
     * @param commentId 评论 id
     * @param like 是否点赞
     */
    public boolean setCommentLiked(long cellId, long commentId, boolean like) {
        boolean result = false;
        AbsFeedCell absFeedCell = getCachedCell(cellId);
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(absFeedCell);
        if (itemFeedCell == null) {
            return result;
        }
        List<Comment> comments = null;
        if (itemFeedCell.getFeedItem() != null) {
            comments = itemFeedCell.getFeedItem().getComments();
        }
        if (comments == null) {
            return result;
        }
        // The loop does not stop at the first match, so every comment with this id is flipped, and
        // each one notifies with 1024.
        synchronized (comments) {
            for (Comment comment : comments) {
                if (comment.getCommentId() == commentId && comment.getHasLiked() != like) {
                    comment.setHasLiked(like);
                    long originCount = comment.getLikeCount();
                    comment.setLikeCount(like ? originCount + 1 : originCount - 1);
                    notifyCellChanged(absFeedCell, 1024);
                    result = true;
                }
            }
        }

        FeedRepoService service = ServiceLocator.create(FeedRepoService.class);
        // The follow-up load runs only after a local change: loadReplyIds for a like, loadLikeIds
        // for an unlike.
        if (result && service != null) {
            if (like) {
                service.loadReplyIds(1, commentId, cellId);
            } else {
                service.loadLikeIds(1, commentId, cellId);
            }
        }

        return result;
    }

    /**
     * 处理评论事件
     *
     * @param commentUiState 评论事件
     * @return 是否进行处理
     * <p>
     * 步骤：
     * 1.通过评论id获取item对应cell
     * 2.修改对应cell
     * 3.刷新界面
     */
    public boolean handleCommentEvent(CommentUiState commentUiState) {
        boolean result = false;
        if (commentUiState != null) {
            // Both paths run on every event, since neither result gates the other. applyReplyEvent
            // returns true whenever the comment is non-null, so the result is true exactly when
            // both the state and its comment are non-null.
            boolean replyHandled = applyReplyEvent(commentUiState);
            boolean commentHandled = applyCommentEvent(commentUiState);
            if (replyHandled || commentHandled) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 评论事件
     *
     * @param commentUiState 评论事件
     * @return 处理结果
     */
    private boolean applyCommentEvent(CommentUiState commentUiState) {
        boolean result = false;
        // Only comment type 1 is handled here, and the cell is found by the comment's item id.
        if (commentUiState.comment != null && commentUiState.getComment().getCommentType() == 1) {
            result = true;
            int position = commentUiState.getPosition();
            ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(getCachedCell(commentUiState.getComment().getItemId()));
            if (itemFeedCell != null && itemFeedCell.getFeedItem() != null && itemFeedCell.getFeedItem().getComments() != null && !itemFeedCell.getFeedItem().getComments().isEmpty()) {
                // An explicit iterator lets position 4 drop matching comments in place without
                // breaking the iteration; other positions go to applyCommentLike.
                Iterator<Comment> iterator = itemFeedCell.getFeedItem().getComments().iterator();
                while (iterator.hasNext()) {
                    Comment comment = iterator.next();
                    if (comment.getCommentId() == commentUiState.getComment().getCommentId()) {
                        if (position == 4) {
                            iterator.remove();
                            notifyCellChanged(itemFeedCell, 2048);
                        } else {
                            applyCommentLike(itemFeedCell, comment, position);
                        }
                    }
                }
            }
            if (itemFeedCell != null && itemFeedCell.getFeedItem() != null) {
                // Position 5 adds one to the comment count and appends the comment unless it came
                // from the cell_detail page; position 4 subtracts one after the removal above.
                if (position == 5) {
                    if (itemFeedCell.getFeedItem() != null && itemFeedCell.getFeedItem().getStats() != null) {
                        itemFeedCell.getFeedItem().getStats().setCommentCount(itemFeedCell.getFeedItem().getStats().getCommentCount() + 1);
                        notifyCellChanged(itemFeedCell, 512);
                    }
                    if (!"cell_detail".equals(commentUiState.getComment().getEventPage())) {
                        if (itemFeedCell.getFeedItem() != null && itemFeedCell.getFeedItem().getComments() != null) {
                            itemFeedCell.getFeedItem().getComments().add(commentUiState.getComment());
                            notifyCellChanged(itemFeedCell, 4096);
                        }
                    }
                } else if (position == 4){
                    if (itemFeedCell.getFeedItem().getStats() != null) {
                        itemFeedCell.getFeedItem().getStats().setCommentCount(itemFeedCell.getFeedItem().getStats().getCommentCount() - 1);
                        notifyCellChanged(itemFeedCell, 512);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 回复评论事件
     *
     * @param commentUiState 评论事件
     * @return 处理结果
     */
    private boolean applyReplyEvent(CommentUiState commentUiState) {
        boolean result = false;
        if (commentUiState.comment == null) {
            return result;
        }
        result = true;
        int position = commentUiState.getPosition();
        // The cell is looked up by the comment id itself, so only a cell whose id equals that
        // comment id is touched.
        ItemFeedCell itemFeedCell = FeedCellUtils.toItemFeedCell(getCachedCell(commentUiState.getComment().getCommentId()));
        if (itemFeedCell == null || itemFeedCell.getMixComment() == null) {
            return result;
        }
        Comment comment = itemFeedCell.getMixComment().getComment();
        // For position 4, a Reply lowers the mix comment's reply count, while anything else, or a
        // missing mix comment, removes the cell from every list with type 1.
        if (commentUiState.getPosition() == 4) {
            if(commentUiState.getComment() instanceof Reply && comment != null) {
                comment.setReplyCount(comment.getReplyCount() - 1);
                notifyCellChanged(itemFeedCell, 512);
            } else {
                FeedCacheManager.getInstance().removeCellFromAllLists(commentUiState.getComment().getCommentId());
                notifyCellChanged(itemFeedCell, 1);
            }
        }
        //交互区域数据更新处理
        if (comment == null) {
            return result;
        }
        // Position 5 adds a reply; position 4 then reaches applyCommentLike, which ignores it.
        if (position == 5) {
            comment.setReplyCount(comment.getReplyCount() + 1);
            notifyCellChanged(itemFeedCell, 512);
        } else {
            applyCommentLike(itemFeedCell, comment, position);
        }
        return result;
    }

    private void applyCommentLike(ItemFeedCell itemFeedCell, Comment comment, int position) {
        if (itemFeedCell == null || comment == null) {
            return;
        }
        // Position 1 likes and position 2 unlikes, each only when the state differs; the unliked
        // count is floored at 0, so 0 stays 0.
        if (position == 1 && !comment.getHasLiked()) {
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setHasLiked(true);
            notifyCellChanged(itemFeedCell, 1024);
        } else if (position == 2 && comment.getHasLiked()) {
            comment.setLikeCount(comment.getLikeCount() - 1 >= 0 ? comment.getLikeCount() - 1 : 0);
            comment.setHasLiked(false);
            notifyCellChanged(itemFeedCell, 1024);
        }
    }

    /**
     * Sets are created on first use and kept when emptied; the same listener is stored once per
     * cell id.
     */
    public void addCellListener(long cellId, CellPositionListener listener) {
        Set<CellPositionListener> set = cellListeners.get(cellId);
        if (set == null) {
            set = new HashSet<>();
            cellListeners.put(cellId, set);
        }
        set.add(listener);
    }

    public void removeCellListener(long cellId, CellPositionListener listener) {
        Set<CellPositionListener> set = cellListeners.get(cellId);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void notifyCellChanged(final AbsFeedCell cell, final int type) {
        if (cell == null) {
            return;
        }
        // Listeners run later on the handler's thread and look up the set by the cell's id at that
        // time, while the cache is told straight away on the caller's thread, so the cache sees
        // each change first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Set<CellPositionListener> set = cellListeners.get(cell.getCellId());
                if (set != null && set.size() > 0) {
                    for (CellPositionListener listener : set) {
                        listener.onCellPosition(cell, type);
                    }
                }
            }
        });
        FeedCacheManager.getInstance().onCellChanged(cell, type);
    }

    private static class InstanceHolder {
        private static FeedActionManager INSTANCE = new FeedActionManager();
    }

}
