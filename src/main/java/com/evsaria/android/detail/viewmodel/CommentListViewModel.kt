/*
 * Loads comment lists and comment status off the main thread and publishes each result to its own
 * LiveData. Each load submits one task to the shared TaskExecutor, and that task posts the
 * repository's ApiResult when it finishes.
 */
package com.evsaria.android.detail.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.ies.servicemanager.ServiceLocator

class CommentListViewModel : ViewModel() {

    val commentsLiveData = MutableLiveData<ApiResult<CommentListState>>()
    val statusLiveData = MutableLiveData<ApiResult<MixCommentState>>()

    private val commentRepo: FeedRepoService? = ServiceLocator.create(FeedRepoService::class.java)

    fun loadComments(serviceKey: String, id: Long) {
        // If no FeedRepoService is available, nothing is submitted and the LiveData gets no new
        // value. If several loads finish before the main thread runs, postValue delivers only the
        // latest.
        commentRepo?.let {
            TaskExecutor.getInstance().execute(Runnable {
                commentsLiveData.postValue(it.loadFeedCells(serviceKey, id))
            })
        }
    }

    fun loadCommentStatus(serviceKey: String, status : Int) {
        commentRepo?.let {
            TaskExecutor.getInstance().execute(Runnable {
                statusLiveData.postValue(it.loadCategoryFeed(serviceKey,status))
            })
        }
    }

}
