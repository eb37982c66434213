/*
 * Publishes one feed item, looked up by id, together with a code for how it was obtained. Three
 * load methods query the FeedItemRepo in different ways, and a registered cell listener pushes
 * updates. All of them write to the same LiveData, so observers read the Int to tell the paths
 * apart.
 */
package com.evsaria.android.detail.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.ies.servicemanager.ServiceLocator

class ItemViewModel(private val itemId: Long) : ViewModel() {

    // item 及产生它的加载方式编号 1,2,3,4
    val itemLiveData = MutableLiveData<Pair<FeedItem?, Int>>()
    private val itemRepo = ServiceLocator.create(FeedItemRepo::class.java)

    private val itemListener = object : CellPositionListener {
        // Pushed updates carry code 4. Cells that are not an ItemFeedCell are dropped without
        // posting, and position is not used.
        override fun onCellPosition(cell: AbsFeedCell?, position: Int) {
            if (cell is ItemFeedCell) {
                itemLiveData.postValue(Pair(cell.feedItem, 4))
            }
        }
    }

    init {
        itemRepo?.addCellListener(itemId, itemListener)
    }

    override fun onCleared() {
        itemRepo?.removeCellListener(itemId, itemListener)
    }

    /**
     * 加载缓存item
     */
    fun loadCachedItem() {

        // This runs on the caller's thread but still posts. The return inside the inline let
        // leaves the whole method, so Pair(null, 1) is posted only when there is no repo, no
        // loaded cell, or a cell that is not an ItemFeedCell.
        itemRepo?.let {
            it.loadCell(itemId)?.let {
                val cell = it.getData()
                if (cell is ItemFeedCell) {
                    itemLiveData.postValue(Pair(cell.feedItem, 1))
                    return
                }
            }
        }
        itemLiveData.postValue(Pair(null, 1))
    }

    /**
     * 异步刷新item
     */
    fun refreshItemAsync() {

        // Code 2 comes from loadCellCached on a background task. return@Runnable ends the task
        // after a hit, so Pair(null, 2) is posted only on a miss.
        TaskExecutor.getInstance().execute(Runnable {

            itemRepo?.let {
                it.loadCellCached(itemId)?.let {
                    val cell = it.getData()
                    if (cell is ItemFeedCell) {
                        itemLiveData.postValue(Pair(cell.feedItem, 2))
                        return@Runnable
                    }
                }
            }
            itemLiveData.postValue(Pair(null, 2))
        })
    }

    /**
     * 异步重新加载item
     */
    fun refreshItemFromDb() {

        // This has the same shape as refreshItemAsync, but it reads through loadCellCopy and tags
        // its results with 3.
        TaskExecutor.getInstance().execute(Runnable {

            itemRepo?.let {
                it.loadCellCopy(itemId)?.let {
                    val cell = it.getData()
                    if (cell is ItemFeedCell) {
                        itemLiveData.postValue(Pair(cell.feedItem, 3))
                        return@Runnable
                    }
                }
            }
            itemLiveData.postValue(Pair(null, 3))
        })
    }

    companion object {

        class ItemFactory(private val itemId: Long) : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ItemViewModel(itemId) as T
            }
        }
    }
}
