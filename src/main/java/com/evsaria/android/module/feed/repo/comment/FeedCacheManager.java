/*
 * Keeps each feed list in memory as an id-to-cell map per list type, backed by a disk cache.
 * getList reads disk first and may fall back to refreshList. refreshList and loadMore fetch pages
 * through FeedApi using the stored max or min cursor. saveListResponse then merges the page under
 * a per-list lock, drops cells already seen, saves to disk and updates the cursor and has-more
 * state. The single instance comes from getInstance, and init must run before any load or removal
 * because it sets the context and disk store.
 */
package com.evsaria.android.module.feed.repo.comment;

import android.content.Context;
import android.os.Handler;

import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.CellIdGenerator;
import com.evsaria.android.module.feed.repo.R;
import com.evsaria.android.module.feed.repo.cache.FeedDiskCache;
import com.evsaria.android.module.feed.repo.api.FeedApi;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// manager关于所有cell的数据管理
public class FeedCacheManager {
    private static final String TAG = FeedCacheManager.class.getSimpleName();

    private Context context;
    // 用于获取和存储磁盘cache
    private FeedDiskCache localStore;
    private List<Integer> pendingIds = new ArrayList<>();


    /**
     * 所有item的缓存集合
     */
    private Map<String, Map<Long, AbsFeedCell>> cellCache = new ConcurrentHashMap<>();
    // 需要排重的列表中已出现过的cell id
    private Map<String, Map<Long, Integer>> cellFlags = new ConcurrentHashMap<>();
    /**
     * 各个listType对应的list是否还有更多数据
     */
    private Map<String, Boolean> hasMoreMap = new ConcurrentHashMap<>();

    /**
     * 各个listType的回调
     */
    private Map<String, HashSet<CellPositionListener>> listenerMap = new ConcurrentHashMap<>();

    /**
     * 各个listType的最大/最小cursor
     */
    private Map<String, Long> maxCursorMap = new ConcurrentHashMap<>();
    /**
     * The max cursor is the newest value seen and is used for refreshes; the min is the oldest and
     * is used for loadMore. Both are merged in updateCursors and dropped by clearListCache.
     */
    private Map<String, Long> minCursorMap = new ConcurrentHashMap<>();

    /**
     * 各个listType的专属lock，保存列表数据时要先获取该对象的锁
     */
    private Map<String, Object> lockMap = new ConcurrentHashMap<>();

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * instance, which is the first caller of getInstance.
     */
    private Handler mainHandler = new Handler();

    private FeedCacheManager() {
    }

    public static FeedCacheManager getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily and
        // only once, by JVM class-initialization rules.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The network and disk paths below read context and localStore, so this must run before
        // getList, refreshList, loadMore or removeCell.
        this.context = context;
        this.localStore = new FeedDiskCache(this.context);
        // 初始化FeedActionManager
        FeedActionManager.getInstance().setContext(context);
        AccountChangeSync.instance.register();
    }

    /**
     * 注册listType的回调监听器，listType是显示的feedlist类型
     */
    public void addListener(String listType, CellPositionListener listener) {
        HashSet<CellPositionListener> listenerSet = listenerMap.get(listType);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            listenerSet.add(listener);
            listenerMap.put(listType, listenerSet);
        } else {
            listenerSet.add(listener);
        }
    }

    /**
     * 反注册listener
     */
    public void removeListener(String listType, CellPositionListener listener) {
        Set<CellPositionListener> listenerSet = listenerMap.get(listType);
        if (listenerSet != null) {
            listenerSet.remove(listener);
        }
    }

    /**
     * 获取所有列表的缓存
     */
    public Map<String, Map<Long, AbsFeedCell>> getCellCache() {
        return cellCache;
    }

    public AbsFeedCell getCell(long cellId) {
        // 从所有列表中获取cellCache
        Map<Long, AbsFeedCell> listCells;
        AbsFeedCell cachedCell = null;
        // Returns the first match in the maps' iteration order, which ConcurrentHashMap does not
        // fix. When one id sits in several lists, any of those instances may come back; null if
        // none.
        for (String listType : cellCache.keySet()) {
            listCells = cellCache.get(listType);
            if (listCells == null) continue;
            if ((cachedCell = listCells.get(cellId)) != null) {
                break;
            }
        }
        return cachedCell;
    }

    /**
     * 从所有列表中清除该cell
     */
    public boolean removeCellFromAllLists(long cellId) {
        boolean hasDel = false;
        for (String listType : cellCache.keySet()) {
            // removeCell is placed before || so it runs for every list. Written the other way
            // round, short-circuiting would skip removals once one had succeeded.
            hasDel = removeCell(cellId, listType) || hasDel;
        }
        return hasDel;
    }

    /**
     * 将指定listType的列表中的cell删除
     *
     * @return true   有删除
     * false  没有删除
     */
    public boolean removeCell(long cellId, String listType) {
        Map<Long, AbsFeedCell> cellCacheMap = cellCache.get(listType);
        boolean hasDel = false;
        if (cellCacheMap != null) {
            // Disk is updated only when the memory map held the cell, so a cell found only on disk
            // stays there.
            hasDel = cellCacheMap.remove(cellId) != null;
            if (hasDel) {
                localStore.removeCell(listType, cellId);
            }
        }
        return hasDel;
    }

    /**
     * add cell
     */
    public void addCell(AbsFeedCell cell) {
        if (cell == null) return;

        // Cells added here always go to the list keyed by CellIdGenerator.getStaticKeyTwenty().
        // The LinkedHashMap keeps insertion order, and a later cell with the same id replaces the
        // earlier one at its original position.
        Map<Long, AbsFeedCell> itemMap = cellCache.get(CellIdGenerator.getStaticKeyTwenty());
        // 先修改内存中的cached item
        if (itemMap == null) {
            itemMap = new LinkedHashMap<>();
            cellCache.put(CellIdGenerator.getStaticKeyTwenty(), itemMap);
        }

        itemMap.put(cell.getCellId(), cell);
    }

    /**
     * 获取某类型的列表
     *
     * @param needRefresh 是否需要刷新数据
     */
    public ApiResult<FeedResponse> getList(String listType, boolean needRefresh) {
        ApiResult<FeedResponse> rst = null;
        // 1. 先从disk同步获取数据
        ApiResult<FeedResponse> diskCache = localStore.loadList(listType);
        // 2. 如果本地cache不存在且需要刷新，则进入下一步请求服务端，否则直接返回ApiResult空错误
        // list有数据
        if (diskCache.isSuccess()) {
            // A disk hit is loaded into memory with reset true, replacing the in-memory list. No
            // network request is made in that case, even when needRefresh is true.
            FeedResponse dCache = diskCache.getData();
            if (dCache != null) {
                // 塞入内存
                saveListResponse(listType, dCache, true);
                // 标记为有更多数据
                rst = markCached(diskCache, true);
            }
        } else if (needRefresh) {
            // Reached only when the disk load failed. A disk success with null data skips both
            // branches and ends in the error below.
            rst = refreshList(listType);
        }
        // 本地没有cache并且刷新失败
        if (rst == null) {
            // This is the same code loadMore returns when a list has no more items, here with an
            // empty message.
            rst = ApiResult.create(10000003, "", null);
        }
        return rst;
    }

    /**
     * 从远程更新某类型的列表
     */
    public ApiResult<FeedResponse> refreshList(String listType) {
        // The page replaces the in-memory list; the fill-up step may then append up to three more
        // pages to the returned response.
        ApiResult<FeedResponse> rst = requestNewer(listType, true);
        fillSparseList(rst.getData(), listType, true, 0);
        return rst;
    }

    /**
     * With reset, the page replaces the cached list and pending cells are put in front of it;
     * without, it is added to the list.
     */
    private ApiResult<FeedResponse> requestNewer(String listType, boolean reset) {
        ApiResult<FeedResponse> rst;
        // 检查网络情况
        if (!NetworkUtils.isNetworkAvailable(context)) {
            rst = ApiResult.networkError();
        } else {
            // Direction 1 with the largest stored cursor, or 0 for a list never loaded.
            rst = FeedApi.requestFeedList(listType, 1, getCursor(listType, true));

            if (rst != null && rst.isSuccess()) {
                // 更新内存中的list
                saveListResponse(listType, rst.getData(), reset);
                // 插入pending cell
                if (reset && rst.getData() != null) {
                    // Runs after saveListResponse has swapped the response's cells for its
                    // deduplicated copy, so pending cells go into that copy.
                    FakeCellManager.getInstance().prependPendingCells(listType, rst.getData().getCells());
                }
            }
        }
        // On success the returned cursor is forced to has-more whatever the server said;
        // hasMoreMap keeps the value updateCursors stored.
        return markCached(rst, true);
    }

    /**
     * 加载更多
     */
    public ApiResult<FeedResponse> loadMore(String listType) {
        ApiResult<FeedResponse> resp;
        // 1. 检查hasmore缓存，确定是否有更多
        Boolean hasMore = hasMoreMap.get(listType);
        // Only an explicit false stops paging; a list with no recorded state (null) still makes
        // the request.
        if (hasMore != null && !hasMore) {
            Logger.i(TAG, "listType " + listType + " has no more items");
            resp = ApiResult.create(10000003,
                    context.getString(R.string.list_has_no_more), null);
        } else {
            resp = requestOlder(listType);
            // 返回数据太少时继续补充
            fillSparseList(resp.getData(), listType, false, 0);
        }
        return resp;
    }

    private ApiResult<FeedResponse> requestOlder(String listType) {
        ApiResult<FeedResponse> rst;
        // 检查网络情况
        if (!NetworkUtils.isNetworkAvailable(context)) {
            rst = ApiResult.networkError();
        } else {
            rst = FeedApi.requestFeedList(listType, 2, getCursor(listType, false));

            if (rst != null && rst.isSuccess()) {
                // 更新内存中的list
                saveListResponse(listType, rst.getData(), false);
            }
        }
        // With fromCache false, the returned cursor keeps the server's has-more value as
        // updateCursors wrote it.
        return markCached(rst, false);
    }

    /**
     * 循环3次去补list
     */
    private void fillSparseList(FeedResponse response, String listType, boolean isForward, int count) {
        if (response == null || response.getCells() == null) {
            return;
        }

        // 旧数据
        List<AbsFeedCell> oldCellList = response.getCells();
        // Fill-up applies only to the list keyed by getStaticKeyOne(). It continues while the
        // first response reports more data, holds fewer than 5 cells and fewer than 3 rounds have
        // run. On the refresh path markCached already forced has-more, so there only the size and
        // the round count stop it.
        if (CellIdGenerator.getStaticKeyOne().equals(listType) &&
                response.getCursor() != null &&
                response.getCursor().hasMore() &&
                oldCellList.size() < 5 && count < 3) {
            ApiResult<FeedResponse> localRespLis;
            if (isForward) {
                // Extra pages are added to the list instead of replacing it.
                localRespLis = requestNewer(listType, false);
            } else {
                localRespLis = requestOlder(listType);
            }
            if (localRespLis != null &&
                    localRespLis.getData() != null &&
                    localRespLis.getData().getCells() != null) {
                // Extra cells are appended to the first response's own list, which the caller
                // receives; that response's cursor is not updated by the extra pages.
                oldCellList.addAll(localRespLis.getData().getCells());
            }
            // 无论是否请求到cell, 递归3次
            fillSparseList(response, listType, isForward, ++count);
        }
    }

    /**
     * 清空某listType列表
     */
    public synchronized void clearListCache(String listType) {
        // Drops this list's memory, cursor, has-more and seen-id state; disk, listeners and its
        // lock are left as they are.
        Logger.i(TAG, "clear cache for list " + listType);
        cellCache.remove(listType);
        hasMoreMap.remove(listType);
        minCursorMap.remove(listType);
        maxCursorMap.remove(listType);
        cellFlags.remove(listType);
    }

    /**
     * 服务端返回某个列表的的task成功后，具体的“缓存”操作：
     * 1. 更新内存列表
     * 2. 更新list元数据
     * 3. 异步存储到磁盘
     *
     * @param reset        true   清空原有数据，存放新的数据，否则在原有的数据上增加
     */
    private void saveListResponse(String listType, FeedResponse feedResponse, boolean reset) {
        // An empty page returns before the lock, so it neither clears the list on reset nor
        // changes cursors or hasMoreMap.
        if (feedResponse == null || feedResponse.getCells() == null
                || feedResponse.getCells().size() == 0) {
            return;
        }
        synchronized (getLock(listType)) {
            if (reset) {
                // Clearing inside the lock also removes this list's cursors and seen-id flags, so
                // updateCursors below starts from zero.
                clearListCache(listType);
            }
            // 更新list cache
            Map<Long, AbsFeedCell> feedCellMap = cellCache.get(listType);
            List<AbsFeedCell> feedResponseCells = feedResponse.getCells();
            if (!Lists.isEmpty(feedResponseCells)) {
                List<AbsFeedCell> responseCellsClone = new ArrayList<>(feedResponseCells.size());
                // The response's cell list is replaced by a copy that gets only the cells kept
                // below, so callers see the page without duplicates.
                feedResponse.setCells(responseCellsClone);
                if (feedCellMap == null) {
                    feedCellMap = new ConcurrentHashMap<>();
                    cellCache.put(listType, feedCellMap);
                }
                Map<Long, Integer> flagCellMap = cellFlags.get(listType);

                // 需要排重的列表
                if (CellIdGenerator.getStaticKeyOne().equals(listType) && flagCellMap == null) {
                    flagCellMap = new HashMap<>();
                    cellFlags.put(listType, flagCellMap);
                }

                for (AbsFeedCell cell : feedResponseCells) {
                    // 删除本地假的cell
                    FakeCellManager.getInstance().removeCell(cell.getCellId());
                    // 如果已经存在，则忽略
                    if ((feedCellMap.get(cell.getCellId()) != null && !reset)
                            || (flagCellMap != null && flagCellMap.get(cell.getCellId()) != null)) {
                        continue;
                    }
                    AbsFeedCell newCell = CellMerger.resolveCell(cell);
                    responseCellsClone.add(newCell);
                    feedCellMap.put(newCell.getCellId(), newCell);
                    if (flagCellMap != null) {
                        flagCellMap.put(newCell.getCellId(), 1);
                    }
                }
                // 保存到disk
                localStore.saveListAsync(listType, feedResponse, pendingIds);
            }
            // 更新cursor元数据
            updateCursors(listType, feedResponse, reset);
        }

        if (Lists.isEmpty(feedResponse.getCells())) {
            Logger.i(TAG, "after  clean data list id " + listType + " data size is 0");
        } else {
            Logger.i(TAG, "after  clean data list id " + listType + " data size is " + feedResponse.getCells().size());
        }
    }

    /**
     * 更新分页逻辑相关数据：cursor，hasmore
     *
     * @param reset    true   重置分页元数
     */
    private synchronized void updateCursors(String listType, FeedResponse feedResponse, boolean reset) {
        Logger.i(TAG, "cache feed response for listType " + listType);

        // Example after a reset: clearListCache removed the old entry, so the old max is 0 and a
        // page max of 500 is stored as is. A later page with max 480 keeps 500, since the max only
        // grows.
        long oldMaxCursor = maxCursorMap.get(listType) == null ? 0 : maxCursorMap.get(listType);
        long oldMinCursor;
        FeedResponse.Cursor cursor = feedResponse.getCursor();

        long maxCursor = Math.max(oldMaxCursor, cursor.getMaxCursor());
        maxCursorMap.put(listType, maxCursor);
        cursor.setMaxCursor(maxCursor);

        Logger.i(TAG, "listType = " + listType + " max cursor is " + maxCursor);

        oldMinCursor = minCursorMap.get(listType) == null ? 0 : minCursorMap.get(listType);
        // An unset or non-positive old min takes the page's min; otherwise the smaller value wins,
        // so old 300 and page 250 give 250.
        long minCursor = oldMinCursor <= 0 ? cursor.getMinCursor() : Math.min(oldMinCursor, cursor.getMinCursor());
        minCursorMap.put(listType, minCursor);
        cursor.setMinCursor(minCursor);

        Logger.i(TAG, "listType= " + listType + " min cursor is " + minCursor);

        // 重置时标记为有更多数据
        if (reset) {
            // After a reset the list is always recorded as having more, whatever the server sent.
            cursor.setHasMore(true);
        }
        // 将是否有更多的数据放入缓存中
        hasMoreMap.put(listType, cursor.hasMore());
        // Log the state that hasmore has been cached
        Logger.i(TAG, "listType " + listType + " has more is " + cursor.hasMore());
    }

    // 从各个listType的cursor map中获取本地现在有的游标
    private synchronized long getCursor(String listType, boolean isRefresh) {
        long cursor = 0;
        if (isRefresh) {
            if (maxCursorMap.get(listType) != null) {
                cursor = maxCursorMap.get(listType);
            }
        } else {
            if (minCursorMap.get(listType) != null) {
                cursor = minCursorMap.get(listType);
            }
        }
        return cursor;
    }

    /**
     * 获取某一list的操作锁
     */
    private synchronized Object getLock(String logId) {
        // Method-level synchronization makes the check and create step atomic, so concurrent
        // callers for one key get the same lock object.
        if (lockMap.get(logId) == null) {
            Object lock = new Object();
            lockMap.put(logId, lock);
            return lock;
        } else {
            return lockMap.get(logId);
        }
    }

    /**
     * 如果标记包含move，从所有列表缓存中删除该cell，
     * 然后通知所有列表的listener
     */
    public void onCellChanged(AbsFeedCell cell, int position) {
        if (cell == null) return;

        for (String logId : cellCache.keySet()) {
            Map<Long, AbsFeedCell> cachedItemMap = cellCache.get(logId);
            if (cachedItemMap != null) {
                // 如果是移动现象，废弃该列表中与传入的item同id的对象
                if ((position & 1) == 1) {
                    cachedItemMap.remove(cell.getCellId());
                }
                // 触发position listener
                notifyListeners(logId, cell, position);
            }
        }
    }

    private void notifyListeners(final String listType, final AbsFeedCell feedCell, final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The set is read when the runnable runs, not when it was posted, so listeners
                // removed in between are not called.
                Set<CellPositionListener> listenerSet = listenerMap.get(listType);
                if (listenerSet != null &&
                        listenerSet.size() > 0) {
                    for (CellPositionListener listener : listenerSet) {
                        listener.onCellPosition(feedCell, position);
                    }
                }
            }
        });
    }

    /**
     * fromCache为true且请求成功时，标记列表有更多数据
     */
    private ApiResult<FeedResponse> markCached(ApiResult<FeedResponse> resp, boolean fromCache) {
        if (fromCache && resp != null && resp.isSuccess() && resp.getData() != null) {
            // Only the response's cursor is changed; hasMoreMap is left as it was.
            resp.getData().getCursor().setHasMore(true);
        }
        return resp;
    }


    private static class SingletonHolder {
        private static FeedCacheManager INSTANCE = new FeedCacheManager();
    }

}
