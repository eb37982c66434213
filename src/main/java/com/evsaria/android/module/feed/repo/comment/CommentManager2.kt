/*
 * Tracks comments published asynchronously: a placeholder comment is shown while publishing runs,
 * then turned real or reported as failed when the publish service calls back. Comments are stored
 * by identityId and listeners by a string key; a listener hears about a comment only when the ID
 * extracted from its key equals the comment's parent ID from resolveId. registerPublishListener
 * must run first for publish callbacks to arrive here.
 */
package com.evsaria.android.module.feed.repo.comment

import android.util.Log
import com.evsaria.android.mi.feed.repo.listener.CommentListener
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.Reply
import com.evsaria.android.mi.publish.PublishListener
import com.evsaria.android.mi.publish.PublishService
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.module.feed.repo.fake.FakeCommentFactory
import com.evsaria.android.module.feed.repo.fake.IdGenerator
import com.evsaria.ies.servicemanager.ServiceLocator

/**
 * @description: 评论事件管理（异步发布相关）
 */
object CommentManager2 {
    private val TAG = CommentManager2::class.java.simpleName

    /**
     * Holds placeholders until success or removal; a failed publish leaves its entry in place, so
     * removeComment can still find it.
     */
    private val comments = HashMap<Long, Comment>()
    private val listeners = HashMap<String, CommentListener>()
    private val publishService = ServiceLocator.create(PublishService::class.java)
    private var globalListener: CommentListener? = null

    fun registerPublishListener() {
        publishService?.showPublishDialog(2, publishListener)
    }

    private val publishListener = object : PublishListener {

        override fun onPublishStart(bean: PublishBean) {
            Log.d(TAG, "onPublishCreated")
            // A placeholder is created only if nothing is stored under this fakeId, so a repeated
            // start does not add it twice; a null from the factory adds nothing.
            if (comments[bean.fakeId] == null) {
                val fakeComment = FakeCommentFactory.instance.createFakeComment(bean)
                fakeComment?.let { addComment(it) }
            }
        }

        override fun onPublishProgress(bean: PublishBean, progress: Int) {
        }

        override fun onPublishSuccess(bean: PublishBean) {
            onPublishSuccess(bean.fakeId, bean)
        }

        override fun onPublishFailed(bean: PublishBean) {
            onPublishFailed(bean.fakeId, "发布失败")
        }
    }

    /**
     * Replies match on their parent commentId, other comments on itemId; e.g. a reply under
     * comment 42 reaches listeners whose key yields 42.
     */
    private fun resolveId(comment: Comment): Long {
        return if (comment is Reply) comment.commentId else comment.itemId
    }

    fun addComment(comment: Comment) {
        comments[comment.identityId] = comment
        var id = resolveId(comment)
        listeners.forEach {
            if (IdGenerator.instance.extractId(it.key) == id) {
                it.value.onCommentAdded(comment)
            }
        }
        globalListener?.onCommentAdded(comment)

        // Besides direct listeners, the change is pushed through CommentManager with position 5,
        // and replies also raise the reply count there.
        val uiState = CommentUiState()
        uiState.comment = comment
        uiState.position = 5
        CommentManager.instance.dispatchCommentChange(uiState)
        if (comment is Reply) {
            CommentManager.instance.addReplyCount(comment)
        }
    }

    fun onPublishSuccess(fakeId: Long, bean: PublishBean) {
        if (bean is CommentBean) {
            val fakeComment = comments[fakeId]
            if (fakeComment != null) {
                // A positive real comment ID takes precedence; the reply ID is copied only when
                // there is none and the placeholder is a Reply.
                if (bean.realCommentId > 0) {
                    fakeComment.commentId = bean.realCommentId
                } else if (bean.realReplyId > 0 && fakeComment is Reply) {
                    fakeComment.replyId = bean.realReplyId
                }
                fakeComment.isFake = false
                val id = resolveId(fakeComment)
                // Each matching key gets the now-real comment stored in CommentManager before its
                // listener is told the placeholder is gone.
                listeners.forEach {
                    if (IdGenerator.instance.extractId(it.key) == id) {
                        CommentManager.instance.putComment(it.key, fakeComment)
                        it.value.onCommentRemoved(fakeComment)
                    }
                }
                globalListener?.onCommentRemoved(fakeComment)

                //删除comment
                comments.remove(fakeId)
            }
        }
    }

    fun onPublishFailed(fakeId: Long, prompt: String) {
        comments[fakeId]?.let {
            val id = resolveId(it)
            listeners.forEach { entry ->
                if (IdGenerator.instance.extractId(entry.key) == id) {
                    entry.value.onCommentReply(it, prompt)
                }
            }
            globalListener?.onCommentReply(it, prompt)
        }
    }

    /**
     * Cancels the publish, then notifies CommentManager's own listeners, not those registered
     * here, with a selected state at position 4; the entry is dropped even when no listener
     * matched.
     */
    fun removeComment(serviceKey: Long) {
        publishService?.deletePublish(serviceKey)
        comments[serviceKey]?.let {
            CommentManager.instance.listeners.forEach { entry ->
                val id = resolveId(it)
                if (IdGenerator.instance.extractId(entry.key) == id) {
                    val uiState = CommentUiState()
                    uiState.comment = it
                    uiState.isSelected = true
                    uiState.position = 4
                    entry.value.onResult(uiState)
                }
            }
        }

        comments.remove(serviceKey)
    }

    fun addListener(serviceKey: String, listener: CommentListener) {
        this.listeners[serviceKey] = listener
        // A listener registered mid-publish is sent every still-fake placeholder for its ID at
        // once.
        comments.forEach {
            if (it.value.isFake) {
                val id = resolveId(it.value)
                if (IdGenerator.instance.extractId(serviceKey) == id) {
                    listener.onCommentAdded(it.value)
                }
            }
        }
    }

    fun removeListener(serviceKey: String) {
        listeners.remove(serviceKey)
    }
}
