/*
 * Turns add, remove and reply events for one service key into FakeCommentState values on a
 * LiveData. The listener is registered on construction and removed in onCleared. Each callback
 * posts a fresh state object whose viewType tells observers which event happened.
 */
package com.evsaria.android.detail.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.evsaria.android.mi.feed.repo.CommentService
import com.evsaria.android.mi.feed.repo.listener.CommentListener
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.commentstate.FakeCommentState
import com.evsaria.ies.servicemanager.ServiceLocator

class FakeCommentViewModel(private val serviceKey: String = "") : ViewModel() {

    val commentLiveData = MutableLiveData<FakeCommentState>()
    private val commentRepo: CommentService? = ServiceLocator.create(CommentService::class.java)

    /**
     * Kept in a field so that onCleared removes the very instance that init added. viewType is 1
     * for an added comment, 2 for a removed one and 3 for a reply, where the prompt is also
     * carried in title.
     */
    private val commentListener = object : CommentListener {

        override fun onCommentAdded(fakeComment: Comment) {
            commentLiveData.postValue(
                    FakeCommentState().apply {
                        this.viewType = 1
                        this.fakeComment = fakeComment
                    }
            )
        }

        override fun onCommentRemoved(fakeComment: Comment) {
            commentLiveData.postValue(
                    FakeCommentState().apply {
                        this.viewType = 2
                        this.fakeComment = fakeComment
                    }
            )
        }

        override fun onCommentReply(fakeComment: Comment, prompt: String) {
            commentLiveData.postValue(
                    FakeCommentState().apply {
                        this.viewType = 3
                        this.fakeComment = fakeComment
                        this.title = prompt
                    }
            )
        }

    }

    init {
        commentRepo?.addCommentListener(serviceKey, commentListener)
    }

    override fun onCleared() {
        commentRepo?.removeCommentListener(serviceKey, commentListener)
    }

    companion object {

        class FakeCommentFactory(private val serviceKey: String = "") : ViewModelProvider.Factory {

            /**
             * modelClass is ignored and the cast is unchecked, so it holds only when
             * FakeCommentViewModel is the requested class.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return FakeCommentViewModel(serviceKey) as T
            }
        }
    }
}
