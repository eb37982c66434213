/*
 * Turns user actions on feed items, comments and users into background work without returning
 * results. Each public method looks up a FeedItemRepo or UserCenterService, wraps the arguments in
 * a small private Runnable and posts it to the shared TaskExecutor, and each Runnable calls
 * exactly one service method. getFeedItem is the exception: it runs synchronously on the caller's
 * thread and returns a value. The three perform methods share feedRepo, which is resolved once,
 * and schedule nothing when it is null. Follow and unfollow report back only through the
 * ResultCallback they are given.
 */
package com.evsaria.android.detail.action

import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell
import com.evsaria.android.mi.usercenter.ResultCallback
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.ies.servicemanager.ServiceManager

object FeedActions {
    private const val DELAY_1S = 1000
    private const val DELAY_3S = 3000
    private const val DELAY_4S = 4000
    private const val DELAY_5S = 5000
    /**
     * Resolved once when FeedActions is first accessed and reused by all three perform tasks; a
     * null here makes those perform methods no-ops for the life of the process.
     */
    private val feedRepo = ServiceManager.getService(FeedRepoService::class.java)

    fun getFeedItem(itemId: Long): FeedItem? {
        // Returns null when loadCell gives no effect or when its data is not an ItemFeedCell.
        val effect = com.evsaria.android.shell.ServiceLocator.getInstance().getService(FeedItemRepo::class.java).loadCell(itemId)
        val cell = effect?.getData() as? ItemFeedCell
        return cell?.feedItem
    }

    fun deleteItem(itemId: Long) {
        // The repo is looked up on the calling thread and handed to the task, so run uses that
        // instance.
        val feedItemRepo = com.evsaria.android.shell.ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
        TaskExecutor.getInstance().execute(DeleteItemTask(feedItemRepo, itemId))
    }

    fun setDigg(itemId: Long, value: Boolean) {
        val feedItemRepo = com.evsaria.android.shell.ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
        TaskExecutor.getInstance().execute(SetDiggTask(feedItemRepo, itemId, value))
    }

    fun setBury(itemId: Long, value: Boolean) {
        val feedItemRepo = com.evsaria.android.shell.ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
        TaskExecutor.getInstance().execute(SetBuryTask(feedItemRepo, itemId, value))
    }

    fun followUser(userId: Long, callback: ResultCallback<*>) {
        val userCenterService = ServiceManager.getService(UserCenterService::class.java)
        TaskExecutor.getInstance().execute(FollowUserTask(userCenterService, userId, callback))
    }

    fun unfollowUser(userId: Long, callback: ResultCallback<*>) {
        val userCenterService = ServiceManager.getService(UserCenterService::class.java)
        TaskExecutor.getInstance().execute(UnfollowUserTask(userCenterService, userId, callback))
    }

    fun clearItem(itemId: Long) {
        val repo = com.evsaria.android.shell.ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
        TaskExecutor.getInstance().execute(ClearItemTask(repo, itemId))
    }

    fun performFirstAction(userId: Int, itemId: Long, commentId: Long) {
        if (feedRepo != null) {
            TaskExecutor.getInstance().execute(PerformFirstActionTask(userId, itemId, commentId))
        }
    }

    fun performSecondAction(userId: Int, itemId: Long, commentId: Long) {
        if (feedRepo != null) {
            TaskExecutor.getInstance().execute(PerformSecondActionTask(userId, itemId, commentId))
        }
    }

    fun performThirdAction(userId: Int, itemId: Long, commentId: Long) {
        if (feedRepo != null) {
            TaskExecutor.getInstance().execute(PerformThirdActionTask(userId, itemId, commentId))
        }
    }

    /**
     * Calls isCellShared and discards its result. Of the tasks here, only this one catches
     * exceptions, printing and swallowing them; the others let exceptions reach the executor.
     */
    private class DeleteItemTask(private val repo: FeedItemRepo, private val itemId: Long) : Runnable {
        override fun run() {
            try {
                repo.isCellShared(itemId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private class ClearItemTask(private val repo: FeedItemRepo, private val itemId: Long) : Runnable {
        override fun run() {
            // The result of isCellHidden is discarded.
            repo.isCellHidden(itemId)
        }
    }

    private class PerformFirstActionTask(private val userId: Int, private val itemId: Long, private val commentId: Long) : Runnable {

        override fun run() {
            // The executor runs this later, so the load happens after performFirstAction has
            // returned.
            feedRepo.loadCommentId(userId, itemId, commentId)
        }
    }

    private class PerformSecondActionTask internal constructor(private val userId: Int,
                                                               private val itemId: Long,
                                                               private val commentId: Long) : Runnable {

        override fun run() {
            feedRepo.loadReplyIds(userId, itemId, commentId)
        }
    }

    private class PerformThirdActionTask internal constructor(private val userId: Int,
                                                              private val itemId: Long,
                                                              private val commentId: Long) : Runnable {

        override fun run() {
            feedRepo.loadLikeIds(userId, itemId, commentId)
        }
    }

    private class SetDiggTask(private val repo: FeedItemRepo,
                              private val itemId: Long,
                              private val value: Boolean) : Runnable {

        override fun run() {
            // The boolean is forwarded unchanged to updateCellState.
            repo.updateCellState(itemId, value)
        }
    }

    private class SetBuryTask(private val repo: FeedItemRepo,
                              private val itemId: Long,
                              private val value: Boolean) : Runnable {

        override fun run() {
            // The boolean is forwarded unchanged to setCellDeleted.
            repo.setCellDeleted(itemId, value)
        }
    }

    private class FollowUserTask(private val userCenterService: UserCenterService,
                                 private val userId: Long, private val callback: ResultCallback<*>) : Runnable {
        override fun run() {
            // Passes a fixed first argument of 1 with the user id; any outcome arrives only
            // through the callback.
            userCenterService.loadUserFeed(1, userId, callback)
        }
    }

    private class UnfollowUserTask(private val userCenterService: UserCenterService,
                                   private val userId: Long, private val callback: ResultCallback<*>) : Runnable {
        override fun run() {
            // Passes the same fixed 1 as the follow task; any outcome arrives only through the
            // callback.
            userCenterService.loadFollowing(1, userId, callback)
        }
    }
}
