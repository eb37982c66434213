/*
 * Holds locally created placeholder cells whose publish progress and state are tracked here, keyed
 * by cell id in insertion order, and keeps every list map of FeedCacheManager in step with them.
 * addCell registers a placeholder, and changePublishProgress and changeCellState report its
 * progress and state to registered observers. When the state becomes 2, the placeholder is
 * re-keyed to its new id everywhere. prependPendingCells puts the placeholders in front of one
 * particular list before it is shown. All access goes through one lazily created instance.
 */
package com.evsaria.android.module.feed.repo.comment;

import android.support.v4.util.LongSparseArray;

import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.CellIdGenerator;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.common.utility.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed中Cell的中间层，处理用户的操作或者一些异步的转换状态。
 */
public class FakeCellManager {

    /**
     * Insertion order matters, because prependPendingCells walks this map to decide the order in
     * which placeholders appear.
     */
    private Map<Long, AbsFeedCell> cellsById = new LinkedHashMap<>(); //虚拟cell集合
    private List<FeedCellObserver> listeners = new ArrayList<>(); // cell状态变更监听器
    /**
     * Callbacks per list key, run by addCell when a placeholder is added for that list; duplicates
     * are allowed and each one fires.
     */
    private LongSparseArray<List<FeedCellObserver.CellClickCallback>> cellAddListeners = new LongSparseArray<>(); // 上游页面缓存监听器
    private List<FeedCellObserver.CellActionCallback> progressListeners = new ArrayList<>(); // cell进度监听器

    private FakeCellManager() {

    }

    public static FakeCellManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 从缓存列表中移除
     * @param cellId cell id
     */
    public AbsFeedCell removeCell(long cellId) {
        AbsFeedCell cell = null;
        // Returns null when the id is unknown or the map is empty.
        if(cellsById.size() > 0) {
            cell = cellsById.remove(cellId);
        }
        return cell;
    }

    public boolean addCell(long listKey, long oldCellId, AbsFeedCell cell) {
        boolean result = false;
        // A null cell, or one whose own id is already a key, is rejected with false. Otherwise the
        // cell is stored under oldCellId both here and in every cache list, and only then are the
        // add callbacks for listKey told.
        if(cell != null && cellsById.get(cell.getCellId()) == null) {
            cellsById.put(oldCellId, cell);
            putInCaches(oldCellId, cell);
            List<FeedCellObserver.CellClickCallback> callbacks = cellAddListeners.get(listKey);
            if(callbacks!=null && callbacks.size() > 0) {
                for (FeedCellObserver.CellClickCallback callback : callbacks) {
                    callback.onCellClick(listKey, cell);
                }
            }
            result = true;
        }
        return result;
    }

    public void changeCellState(long listKey, long oldCellId, long newCellId, int status){
        AbsFeedCell cell = cellsById.get(oldCellId);
        if(cell != null) {
            // The state is written to the item first, so observers see it whatever its value.
            if (cell instanceof ItemFeedCell) {
                ((ItemFeedCell)cell).getFeedItem().setFeedState(status);
            }
            switch (status){
                // State 2 moves the placeholder from oldCellId to newCellId, sets the item id to
                // newCellId too, and re-keys the cell in every cache list; other states leave ids
                // alone.
                case 2:
                    cellsById.remove(oldCellId);
                    cell.setCellId(newCellId);
                    if (cell instanceof ItemFeedCell) {
                        ((ItemFeedCell)cell).getFeedItem().setItemId(newCellId);
                    }
                    cellsById.put(newCellId, cell);
                    replaceInCaches(oldCellId, cell);
                default:
                    break;
            }

            // Observers get oldCellId, so they can find the entry they hold even after the move to
            // newCellId.
            if (listeners.size() > 0) {
                for (FeedCellObserver listener : listeners) {
                    listener.onCellChanged(listKey, oldCellId, cell, status);
                }
            }
        }
    }

    public void changePublishProgress(long cellId, int progress) {
        AbsFeedCell cell = cellsById.get(cellId);
        Logger.i("FakeCellManager", "changePublishProgress fakeCellId=" + cellId + "|progress=" + progress);
        // The log line is written on every call; observers are called only while the id is still a
        // placeholder.
        if(cell != null && progressListeners.size() > 0) {
            for (FeedCellObserver.CellActionCallback callback : progressListeners) {
                callback.onCellAction(cellId, cell, progress);
            }
        }
    }

    /**
     * 把正在上传的动态增加到 cell 列表中
     * @param list cell 列表
     */
    public void prependPendingCells(String listKey, List<AbsFeedCell> list) {
        // Only the list whose key equals CellIdGenerator.getStaticKeyNine() is touched. Each
        // placeholder whose key is absent from the list is inserted at index 0, so later
        // placeholders end up first, e.g. placeholders A then B and list [X] give [B, A, X].
        if(CellIdGenerator.getStaticKeyNine().equals(listKey) && cellsById.size() > 0) {
            for (Map.Entry<Long, AbsFeedCell> entry : cellsById.entrySet()) {
                long id = entry.getKey();
                AbsFeedCell cell = entry.getValue();
                boolean found = false;
                for (AbsFeedCell feedCell : list) {
                    if(feedCell.getCellId()==id) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    list.add(0, cell);
                }
            }
        }
    }

    private void replaceInCaches(long cellId, AbsFeedCell cell) {
        Map<String, Map<Long, AbsFeedCell>> cellCache = FeedCacheManager.getInstance().getCellCache();
        for (Map.Entry<String, Map<Long, AbsFeedCell>> entry : cellCache.entrySet()) {
            Map<Long, AbsFeedCell> value = entry.getValue();
            if(value!=null) {
                // The old key is dropped and the cell is put under its current id in every
                // non-null list, even in lists that never held the old key.
                value.remove(cellId);
                value.put(cell.getCellId(), cell);
            }
        }
    }

    private void putInCaches(long cellId, AbsFeedCell cell) {
        Map<String, Map<Long, AbsFeedCell>> cellCache = FeedCacheManager.getInstance().getCellCache();
        for (Map.Entry<String, Map<Long, AbsFeedCell>> entry : cellCache.entrySet()) {
            Map<Long, AbsFeedCell> value = entry.getValue();
            if(value!=null) {
                value.put(cellId, cell);
            }
        }
    }

    /**
     * Duplicates are ignored here, unlike in addCellAddListener.
     */
    public void addListener(FeedCellObserver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FeedCellObserver listener) {
        listeners.remove(listener);
    }

    public void addCellAddListener(long listKey, FeedCellObserver.CellClickCallback listener) {
        List<FeedCellObserver.CellClickCallback> list = cellAddListeners.get(listKey);
        if(list == null) {
            list = new ArrayList<>();
            cellAddListeners.put(listKey, list);
        }
        list.add(listener);
    }

    public void removeCellAddListener(long listKey, FeedCellObserver.CellClickCallback listener) {
        List<FeedCellObserver.CellClickCallback> list = cellAddListeners.get(listKey);
        if(list != null) {
            list.remove(listener);
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily under the JVM's class-initialization lock.
     */
    private static class InstanceHolder {
        private static FakeCellManager INSTANCE = new FakeCellManager();
    }
}
