/*
 * Listens for account switches and, when a positive user ID arrives, removes every cached feed
 * cell whose cellType is 11 from all categories of the feed cache.
 */
package com.evsaria.android.module.feed.repo.comment

import com.evsaria.android.i_account.AccountService
import com.evsaria.android.i_account.callback.UserIdCallback
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.ies.servicemanager.ServiceLocator

/**
 * @description: 当前账号变更，将脏的cell删除
 */
object AccountChangeSync : UserIdCallback {
    @JvmField
    val instance = this

    private val accountService = ServiceLocator.create(AccountService::class.java)

    /**
     * Must be called for callbacks to arrive; it does nothing when no AccountService is available.
     */
    fun register() {
        accountService?.registerUserIdCallback(this)
    }

    override fun onUserIdChanged(userId: Long) {
        if (userId > 0) {
            collectStaleCells()
        }
    }

    /**
     * Pairs each matching cell with its category key, since removeCell needs both; removal runs
     * later in a task, which keeps it out of this iteration over the cache.
     */
    private fun collectStaleCells() {
        val list = arrayListOf<Pair<String, AbsFeedCell>>()
        val cache = FeedCacheManager.getInstance().cellCache
        cache.forEach { entry ->
            val category = entry.key
            entry.value.forEach {
                if (11 == it.value.cellType) {
                    list.add(Pair(category, it.value))
                }
            }
        }

        TaskExecutor.getInstance().execute(RemoveCellsTask(list))
    }

    private class RemoveCellsTask(private val list: ArrayList<Pair<String, AbsFeedCell>>) : Runnable {
        override fun run() {
            if (list.isNotEmpty()) {
                list.forEach {
                    // Each removal is followed by onCellChanged with the removed cell.
                    FeedCacheManager.getInstance().removeCell(it.second.cellId, it.first)
                    FeedCacheManager.getInstance().onCellChanged(it.second, 1)
                }
            }
        }
    }
}
