/*
 * Turns feed responses for one list type into a LiveData of cell lists by merging two response
 * sources and mapping each value onto a shared, mutable cell list. The load methods call the list
 * service on a background executor and post to diskResult, while insertFeedCell sets netResult on
 * the calling thread. Each mapped response strips the trailing load-more cell, appends or
 * front-inserts the converted cells, then re-adds the load-more cell with visibility taken from
 * the cursor. Refresh-style loads that succeed with cells post a clear of the list and the
 * disliked ids to the handler ahead of their result. Per-cell actions hand cell ids to the item
 * service on the executor.
 */
package com.evsaria.superb.feedui.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.os.Message
import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.feed.repo.FeedListRepo
import com.evsaria.android.mi.feed.repo.bean.FeedResponse
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.mi.usercenter.ResultCallback
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.android.uikit.ids.LoadMoreCellFactory
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.common.utility.Logger
import com.evsaria.common.utility.collection.WeakHandler
import com.evsaria.superb.dockerbase.CellRegistry
import com.evsaria.superb.dockerbase.cell.CellModel
import com.evsaria.superb.feedui.cell.UserCellMapper
import com.evsaria.superb.feedui.repo.FeedRepository
import com.evsaria.superb.feedui.repo.bean.CellListModel
import com.evsaria.superb.feedui.util.FeedCellUtils
import com.evsaria.superb.i_feedui.docker.controller.FeedCellState
import com.evsaria.superb.video.VideoPlayerManager

/**
 * handleMsg is empty, so the WeakHandler is only used to run posted runnables; FeedCellState is
 * backed by the in-memory cellIds list.
 */
open class FeedViewModel(private val listType: String) : ViewModel(), WeakHandler.IHandler, FeedCellState {

    companion object {

        val TAG = FeedViewModel::class.java.simpleName
    }

    /**
     * Background loads write here with postValue; netResult is written with setValue, so
     * insertFeedCell must be called on the main thread.
     */
    private val diskResult = MutableLiveData<ApiResult<FeedResponse>>()
    private val netResult = MutableLiveData<ApiResult<FeedResponse>>()
    /**
     * Mutated by the mapping function, clearRunnable and removeCell, and assigned as cellItems of
     * every CellListModel the mapping emits.
     */
    protected val feedCellList = ArrayList<CellModel<*>>()
    private val handler = WeakHandler(this)
    val feedData: LiveData<ApiResult<CellListModel>>

    /**
     * Clears the disliked ids together with the cells, so dislike marks do not survive a refresh
     * that returns cells.
     */
    private val clearRunnable = Runnable {
        feedCellList.clear()
        cellIds.clear()
    }
    private val cellIds = arrayListOf<Long>()
    private val feedListService : FeedListRepo? by lazy {
        ServiceLocator.getInstance().getService(FeedListRepo::class.java)
    }
    private val feedItemService : FeedItemRepo? by lazy {
        ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
    }
    /**
     * One instance is reused, so each response only toggles its visibility before it is re-added
     * at the end.
     */
    private val loadingCell = LoadMoreCellFactory.LoadMoreCellData()

    init {
        val mediatorData = MediatorLiveData<ApiResult<FeedResponse>>()
        // The mediator forwards whichever source changed most recently, so both sources share one
        // mapping path.
        mediatorData.addSource(this.diskResult) { mediatorData.value = it }
        mediatorData.addSource(this.netResult) { mediatorData.value = it }
        feedData = Transformations.map(mediatorData) { input ->
            if (input == null || input.data == null) {
                return@map ApiResult.empty<CellListModel>()
            }
            if (!input.isSuccess) {
                // A failed response with data keeps its status but carries no cell list, and the
                // existing cells stay as they are.
                return@map ApiResult.withData(input, null)
            }
            // The load-more cell must be removed before new cells are added, otherwise it would
            // end up between old and new cells and another copy would be appended below.
            if (feedCellList.isNotEmpty() && feedCellList.last().data is LoadMoreCellFactory.LoadMoreCellData) {
                feedCellList.removeAt(feedCellList.lastIndex)
            }
            onResponse(input)
            val registry = CellRegistry.CellRegistryInstances.getNamed("feedui")
            // A true extra flag puts the new cells in front of the existing feed cells
            input.extra?.value.let {
                if (it is Boolean && it) {
                    val cellItems = input.data!!.cells
                    if (cellItems != null && cellItems.isNotEmpty()) {
                        for (it in cellItems) {
                            // Each cell goes in front of the first AbsFeedCell. Example: [header,
                            // A, B] with cells [X, Y] becomes [header, X, A, B]; if X's model data
                            // is an AbsFeedCell, Y then lands at 1, giving [header, Y, X, A, B].
                            feedCellList.add(findFirstFeedCellIndex(), registry.toModel(it))
                        }
                    }
                } else {
                    val cellItems = input.data!!.cells
                    if (cellItems != null && cellItems.isNotEmpty()) {
                        for (it in cellItems) {
                            feedCellList.add(registry.toModel(it))
                        }
                    }
                }
            }
            val data = input.data!!
            // A missing cursor counts as having more, so the load-more cell stays visible.
            val hasMore = data.cursor?.hasMore ?: true
            loadingCell.setVisible(hasMore)
            if (hasMore == false) {
                MonitorReporter.logDebug("debug_load_more", "list: $listType. result, server no more. ${System.currentTimeMillis()}")
            }
            // Inserting at size appends, keeping the load-more cell last.
            feedCellList.add(feedCellList.size, registry.toModel(loadingCell))
            val listModel = CellListModel()
            listModel.setFeedItem(data)
            listModel.cellItems = feedCellList
            listModel.setEnabled(hasMore)
            return@map ApiResult.withData(input, listModel)
        }
    }

    protected open fun onResponse(resp: ApiResult<FeedResponse>) {
        updateAutoPlay(resp)
    }

    private fun updateAutoPlay(resp: ApiResult<FeedResponse>) {
        val response = resp.data
        if (response != null) {
            val playSound = response.isPlaySound
            VideoPlayerManager.getInstance().setAutoPlay(!playSound)
        }
    }

    /**
     * Falls back to the list size when no feed cell exists, so front insertion then appends after
     * non-feed cells.
     */
    private fun findFirstFeedCellIndex(): Int {
        for (index in 0 until feedCellList.size) {
            val it = feedCellList[index]
            if (it.data is AbsFeedCell)
                return index
        }
        return feedCellList.size
    }

    private fun notifyRefresh(result: ApiResult<FeedResponse>?) {
        // Only a successful response with at least one cell clears the list, so a failed or empty
        // refresh keeps the current feed.
        val cellItems = result?.takeIf { it -> it.isSuccess }?.data?.cells
        if (cellItems != null && cellItems.isNotEmpty()) {
            handler.post(clearRunnable)
        }
    }

    fun refresh() {
        // Without a registered list service the call does nothing and feedData emits nothing.
        val service = feedListService ?: return
        TaskExecutor.getInstance().execute(Runnable {
            val result = try {
                service.loadFeedList(listType)
            } catch (e: Exception) {
                Logger.e(TAG, "refresh failed", e)
                // An exception is turned into an empty result, which the mapping leaves without
                // touching the list.
                ApiResult.empty<FeedResponse>()
            }
            notifyRefresh(result)
            diskResult.postValue(result)
        })
    }

    /**
     * No clear is posted here, so the returned cells are appended after the existing ones.
     */
    fun loadMore() {
        val service = feedListService ?: return
        TaskExecutor.getInstance().execute(Runnable {
            val result = try {
                service.loadFeedListCached(listType)
            } catch (e: Exception) {
                Logger.e(TAG, "loadMore failed", e)
                ApiResult.empty<FeedResponse>()
            }
            diskResult.postValue(result)
        })
    }

    fun loadDiskOnly() {
        val service = feedListService ?: return
        TaskExecutor.getInstance().execute(Runnable {
            val result = try {
                service.loadFeedListRefresh(listType, false)
            } catch (e: Exception) {
                Logger.e(TAG, "loadDiskOnly failed", e)
                ApiResult.empty<FeedResponse>()
            }
            notifyRefresh(result)
            diskResult.postValue(result)
        })
    }

    fun loadDiskFirst() {
        val service = feedListService ?: return
        TaskExecutor.getInstance().execute(Runnable {
            val result = try {
                service.loadFeedListRefresh(listType, true)
            } catch (e: Exception) {
                Logger.e(TAG, "loadDiskFirst failed", e)
                ApiResult.empty<FeedResponse>()
            }
            notifyRefresh(result)
            diskResult.postValue(result)
        })
    }

    /**
     * Changes feedCellList in place without emitting a new feedData value.
     */
    fun removeCell(cellId: Long) {
        val cellModel = this.findCell(cellId) ?: return
        feedCellList.remove(cellModel)
    }

    fun dislikeCell(cellId: Long) {
        val service = feedItemService ?: return
        TaskExecutor.getInstance().execute(Runnable { service.updateCellText(cellId, listType) })
    }

    /**
     * Linear scan that returns the first cell whose AbsFeedCell id matches; cells with null data
     * are skipped.
     */
    fun findCell(cellId: Long): CellModel<*>? {
        for (item in feedCellList) {
            val data = item.data ?: continue
            if (data is AbsFeedCell && cellId == data.cellId) {
                return item
            }
        }
        return null
    }

    override fun handleMsg(msg: Message) {
    }

    /**
     * Returns false without calling the repository when the cell or its author can't be found;
     * otherwise returns the repository's result.
     */
    fun followUser(cellId: Long, follow: Boolean, userAsyncCallback: ResultCallback<Void>): Boolean {
        val feedItem = FeedCellUtils.getFeedItem2(findCell(cellId))
        val author = feedItem?.author
        return if (author != null) {
            FeedRepository.instance.followUser(author, follow, userAsyncCallback)
        } else false
    }

    fun followFeedSource(follow: Boolean, callback: ResultCallback<Void>): Boolean {
        // Only the first cell is checked; if it isn't a UserCellData with a user, nothing is
        // followed and false is returned.
        val user = (feedCellList.firstOrNull()?.data as? UserCellMapper.UserCellData)?.user
        return if (user != null) {
            FeedRepository.instance.followTag(user, follow, callback)
        } else false
    }

    fun insertFeedCell(feedCell: AbsFeedCell) {
        val response = FeedResponse()
        response.cells = listOf<AbsFeedCell>(feedCell)
        val result = ApiResult.create("", response)
        // A true extra value makes the mapping insert this cell in front of the existing feed
        // cells instead of appending it.
        result.Extra().let {
            it.value = true
            result.extra = it
        }
        netResult.value = result
    }

    fun deleteCell(cellId: Long) {
        val service = feedItemService ?: return
        TaskExecutor.getInstance().execute(Runnable { service.isCellLiked(cellId) })
    }

    fun setCellFlag(cellId: Long, flag: Boolean) {
        val service = feedItemService ?: return
        TaskExecutor.getInstance().execute(Runnable { service.updateCellState(cellId, flag) })
    }

    fun followCell(cellId: Long, userId: Long, flag: Boolean) {
        val service = feedItemService ?: return
        TaskExecutor.getInstance().execute(Runnable { service.updateCellFlag(cellId, userId, flag) })
    }

    fun blockCell(cellId: Long, flag: Boolean) {
        val service = feedItemService ?: return
        TaskExecutor.getInstance().execute(Runnable { service.setCellDeleted(cellId, flag) })
    }

    override fun markDisliked(cellId: Long) {
        // Non-positive ids are ignored; duplicates are stored again, which contains() still
        // handles.
        if (cellId > 0L) {
            cellIds.add(cellId)
        }
    }

    override fun isDisliked(cellId: Long): Boolean {
        return cellIds.contains(cellId)
    }
}
