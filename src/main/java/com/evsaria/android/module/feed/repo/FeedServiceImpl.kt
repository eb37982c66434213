/*
 * Implements FeedRepoService as a thin adapter whose state lives in CommentManager,
 * CommentManager2 and FeedCacheManager, not in this class. init hands the Context to
 * CommentManager and FeedCacheManager and registers CommentManager2's publish listener. Key
 * strings come from IdGenerator, while listener, cache, load and comment calls go to
 * CommentManager. Loaders pack their arguments into a fresh PageState on each call.
 */
package com.evsaria.android.module.feed.repo

import android.content.Context
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.listener.ResultListener
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState
import com.evsaria.android.module.feed.repo.comment.CommentManager
import com.evsaria.android.module.feed.repo.comment.CommentManager2
import com.evsaria.android.module.feed.repo.comment.FeedCacheManager
import com.evsaria.android.module.feed.repo.fake.IdGenerator
import com.evsaria.android.module.feed.repo.fake.PageState
import com.evsaria.android.utils.ApiResult

class FeedServiceImpl : FeedRepoService {

    override fun init(context: Context) {
        CommentManager.context = context
        FeedCacheManager.getInstance().init(context)
        CommentManager2.registerPublishListener()
    }

    override fun getShareSchema(feedId: Long): String {
        return IdGenerator.itemKey(feedId)
    }

    override fun getDebugInfo(feedId: Long): String {
        return IdGenerator.commentKey(feedId)
    }

    override fun getFeedTitle(feedId: Long): String {
        return IdGenerator.userKey(feedId)
    }

    override fun addResultListener(serviceKey: String, listener: ResultListener) {
        CommentManager.registerListener(serviceKey, listener)
    }

    override fun clearFeed(serviceKey: String) {
        CommentManager.unregisterListener(serviceKey)
    }

    /**
     * serviceKey travels as the state's token and param as updateTime; a new PageState per call
     * means nothing carries over from an earlier load.
     */
    override fun loadFeedCells(serviceKey: String, param: Long): ApiResult<CommentListState> {
        val state = PageState()
        state.token = serviceKey
        state.updateTime = param
        return CommentManager.loadCommentList(state)
    }

    /**
     * Same packing as loadFeedCells, except that param becomes count instead of updateTime.
     */
    override fun loadCategoryFeed(serviceKey: String, param: Int): ApiResult<MixCommentState> {
        val state = PageState()
        state.token = serviceKey
        state.count = param
        return CommentManager.loadMixComments(state)
    }

    override fun removeFeed(serviceKey: String) {
        CommentManager.removeCache(serviceKey)
    }

    override fun loadCommentId(param: Int, key: Long, minTime: Long): ApiResult<Long> {
        val state = PageState()
        // Type 1 stores the id as maxTime, any other type as lastTime
        if (param == 1) {
            state.maxTime = key
        } else {
            state.lastTime = key
        }
        // page also records param, so the state holds both the type and the key; for example,
        // param 2 with key 500 sets lastTime to 500, leaves maxTime unset and sets page to 2.
        state.page = param
        state.minTime = minTime
        return CommentManager.publishComment(state)
    }

    override fun loadReplyIds(param: Int, key: Long, minTime: Long): ApiResult<Long> {
        val state = PageState()
        // Same mapping as loadCommentId: param 1 puts key in maxTime and any other value puts it
        // in lastTime. Only the CommentManager call differs.
        if (param == 1) {
            state.maxTime = key
        } else {
            state.lastTime = key
        }
        state.page = param
        state.minTime = minTime
        return CommentManager.likeComment(state)
    }

    override fun loadLikeIds(param: Int, key: Long, minTime: Long): ApiResult<Long> {
        val state = PageState()
        // Same param and key mapping again; this one ends in CommentManager.unlikeComment.
        if (param == 1) {
            state.maxTime = key
        } else {
            state.lastTime = key
        }
        state.page = param
        state.minTime = minTime
        return CommentManager.unlikeComment(state)
    }

    override fun loadComment(param: Int, key: Long): ApiResult<Comment> {
        // Unlike the other loaders, no minTime is set, so the state carries only the key and the
        // page.
        val state = PageState()
        if (param == 1) {
            state.maxTime = key
        } else {
            state.lastTime = key
        }
        state.page = param
        return CommentManager.getComment(state)
    }

    override fun updateComment(serviceKey: String, comment: Comment) {
        // The comment is stored in CommentManager under serviceKey.
        CommentManager.putComment(serviceKey, comment)
    }
}
