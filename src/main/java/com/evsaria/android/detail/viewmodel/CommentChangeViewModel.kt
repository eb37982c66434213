/*
 * Bridges repository result callbacks for one service key into LiveData. The view model registers
 * a listener when it is built, republishes each CommentUiState to observers, and clears that key's
 * feed in onCleared.
 */
package com.evsaria.android.detail.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.listener.ResultListener
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState
import com.evsaria.ies.servicemanager.ServiceLocator

class CommentChangeViewModel(private val serviceKey: String = "") : ViewModel() {

    val commentChanges = MutableLiveData<CommentUiState>()

    private val commentRepo = ServiceLocator.create(FeedRepoService::class.java)

    init {
        // postValue hands the update to the main thread, so the repository may call onResult from
        // any thread.
        commentRepo?.addResultListener(serviceKey, object : ResultListener {
            override fun onResult(commentChangeResponse: CommentUiState) {
                // 通知UI线程更新数据
                commentChanges.postValue(commentChangeResponse)
            }
        })
    }

    override fun onCleared() {
        commentRepo?.clearFeed(serviceKey)
    }

    companion object {
        class CommentChangeFactory(private val serviceKey: String = "") : ViewModelProvider.Factory {

            /**
             * modelClass is ignored and the cast is unchecked, so it holds only when
             * CommentChangeViewModel is the requested class.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CommentChangeViewModel(serviceKey) as T
            }
        }
    }
}
