/*
 * Keeps in-memory caches of comment pages and mixed comment lists, each keyed by a token string,
 * and runs comment actions through CommentApi while keeping those caches and the registered
 * listeners in step. Load calls check the network, fetch a page using the stored cursor, add up
 * the cursor timestamp and merge new entries into a LongSparseArray keyed by id, dropping
 * duplicates from the list handed back. Delete, like and unlike calls use page to choose the form:
 * 1 means a comment whose id is in maxTime, any other value a reply whose id is in lastTime. They
 * update the cached copies, tell each listener whose key holds that id, and on success dispatch to
 * FeedActionManager. Listener keys and cache tokens share one namespace, which is how an entry
 * found in a cache reaches its listener.
 */
package com.evsaria.android.module.feed.repo.comment

import android.annotation.SuppressLint
import android.content.Context
import android.util.LongSparseArray
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import com.evsaria.android.mi.feed.repo.listener.ResultListener
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment
import com.evsaria.android.mi.feed.repo.bean.comment.Reply
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState
import com.evsaria.android.module.feed.repo.api.CommentApi
import com.evsaria.android.module.feed.repo.fake.IdGenerator
import com.evsaria.android.module.feed.repo.fake.PageState
import com.evsaria.android.utils.ModelResult
import com.evsaria.common.utility.Logger

/**
 * The object keeps a Context in a static field, which lint would otherwise flag.
 */
@SuppressLint("StaticFieldLeak")
object CommentManager {
    @JvmField
    val instance = this
    /**
     * One object holds every cache and listener. context must be assigned before any method that
     * calls NetworkUtils.isNetworkAvailable, or the lateinit read throws.
     */
    private val TAG = CommentManager::class.java.simpleName
    lateinit var context: Context
    /**
     * Comment pages per token, keyed by Comment.identityId; filled only by cacheComments and
     * putComment.
     */
    private val commentCache = HashMap<String, LongSparseArray<Comment>>()
    /**
     * Latest cursor per token; its timestamp is the running total over all loaded pages and is
     * sent as the offset on the next load.
     */
    private val commentCounts = HashMap<String, CommentMeta>()
    /**
     * Mixed lists per token, keyed by MixComment.id; removeCache clears it for tokens that start
     * with user_.
     */
    private val mixCommentCache = HashMap<String, LongSparseArray<MixComment>>()
    /**
     * Cursor per mixed-list token; its commentId is sent as the paging point when count is 2.
     */
    private val userCommentCounts = HashMap<String, CommentMeta>()
    /**
     * One listener per service key; the keys are the same strings as the cache tokens, so a
     * comment found in a cache can be routed to that cache's listener.
     */
    val listeners = HashMap<String, ResultListener>()

    /**
     * A duplicate key is only logged; the new listener still replaces the old one.
     */
    fun registerListener(serviceKey: String, listener: ResultListener) {
        val placeHolder = listeners[serviceKey]
        if (placeHolder != null) {
            Logger.e(TAG, "serviceKey $serviceKey has already got a listener!!!")
        }
        listeners[serviceKey] = listener
    }

    /**
     * An absent key is only logged. The caches for the key stay in place until removeCache is
     * called.
     */
    fun unregisterListener(serviceKey: String) {
        val placeHolder = listeners[serviceKey]
        if (placeHolder == null) {
            Logger.e(TAG, "serviceKey $serviceKey did not got a listener yet!!!")
        }
        listeners.remove(serviceKey)
    }

    fun loadCommentList(queryParams: PageState): ModelResult<CommentListState> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            // Tokens starting with item_ request type 1; all others request type 2.
            val commentType = if (queryParams.token.startsWith("item_")) {
                1
            } else {
                2
            }
            // Placeholder result with null data. It is returned unchanged when the request is
            // skipped, and because its data is null nothing is cached.
            var apiResult = ModelResult<CommentListState>(10000003, "", null)
            val meta = commentCounts[queryParams.token]
            val placeHolder =
                if (meta != null && !meta.isTop) {
                    meta
                } else {
                    null
                }
            // A request goes out only when there is no stored cursor or the stored cursor has
            // isTop set. A first load therefore sends timestamp 0.
            if (placeHolder == null) {
                apiResult = CommentApi.instance.getCommentList(
                    commentType,
                    IdGenerator.instance.extractId(queryParams.token),
                    commentCounts[queryParams.token]?.timestamp ?: 0,
                    queryParams.updateTime
                )
            }
            // Caching changes the returned data in place: the caller gets the list without
            // duplicates and the cursor with the accumulated timestamp.
            apiResult.data?.let { cacheComments(queryParams, it) }
            apiResult
        }
    }


    /**
     * Works like loadCommentList against the mixed caches, but caching happens only inside the
     * request branch.
     */
    fun loadMixComments(queryParams: PageState): ModelResult<MixCommentState> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            var apiResult = ModelResult<MixCommentState>(10000003, "", null)
            val meta = userCommentCounts[queryParams.token]
            val placeHolder =
                if (meta != null && !meta.isTop) {
                    meta
                } else {
                    null
                }
            if (placeHolder == null) {
                // meta here is either null or has isTop set. Its commentId is sent only when count
                // is 2; otherwise 0 is sent.
                apiResult = CommentApi.instance.getMixCommentList(
                    IdGenerator.instance.extractId(queryParams.token),
                    if (queryParams.count == 2) meta?.commentId ?: 0 else 0,
                    queryParams.count
                )
                apiResult.data?.let {
                    cacheMixComments(queryParams, it)
                }
            }
            apiResult
        }
    }

    /**
     * Adds the stored timestamp to the new cursor before storing it. For example, a stored 20 plus
     * a new page's 15 gives 35, and the caller sees 35 too because the same cursor object is
     * modified.
     */
    private fun cacheComments(queryParams: PageState, commentListState: CommentListState) {
        val meta = commentCounts[queryParams.token]
        val base = meta?.timestamp ?: 0
        val commentMeta = commentListState.commentCursor
        commentMeta.timestamp += base
        commentCounts[queryParams.token] = commentListState.commentCursor
        var placeHolder = commentCache[queryParams.token]
        // With an existing array the page is merged into it; otherwise a fresh array is built from
        // the whole page.
        if (!mergeComments(placeHolder, commentListState)) {
            placeHolder = LongSparseArray()
            for (comment in commentListState.commentList) {
                placeHolder.put(comment.identityId, comment)
            }
            commentCache[queryParams.token] = placeHolder
        }
    }

    /**
     * Returns false only when no array exists yet for the token. Cached entries are kept, never
     * replaced, and duplicates are removed from the page list, which must be mutable. For example,
     * cached ids 1 and 2 with incoming 2 and 3 leave the list as [3] and the cache as 1, 2, 3.
     */
    private fun mergeComments(
        commentsPlaceHolder: LongSparseArray<Comment>?,
        commentListState: CommentListState
    ): Boolean {
        if (commentsPlaceHolder != null) {
            if (commentListState.commentList.isNotEmpty()) {
                val iterator = commentListState.commentList.iterator()
                while (iterator.hasNext()) {
                    val comment = iterator.next()
                    if (commentsPlaceHolder[comment.identityId] != null) {
                        iterator.remove()
                    } else {
                        commentsPlaceHolder.put(comment.identityId, comment)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Same accumulate-then-merge steps as cacheComments, applied to the mixed-list cursor and
     * cache.
     */
    private fun cacheMixComments(queryParams: PageState, mixState: MixCommentState) {
        val meta = userCommentCounts[queryParams.token]
        val base = meta?.timestamp ?: 0
        val commentMeta = mixState.commentCursor
        commentMeta.timestamp += base
        userCommentCounts[queryParams.token] = mixState.commentCursor
        var placeHolder = mixCommentCache[queryParams.token]
        if (!mergeMixComments(placeHolder, mixState)) {
            placeHolder = LongSparseArray()
            for (comment in mixState.mixCommentList) {
                placeHolder.put(comment.id, comment)
            }
            mixCommentCache[queryParams.token] = placeHolder
        }
    }

    /**
     * Same rules as mergeComments, with MixComment.id as the key.
     */
    private fun mergeMixComments(
        commentsPlaceHolder: LongSparseArray<MixComment>?,
        mixState: MixCommentState
    ): Boolean {
        if (commentsPlaceHolder != null) {
            if (mixState.mixCommentList.isNotEmpty()) {
                val iterator = mixState.mixCommentList.iterator()
                while (iterator.hasNext()) {
                    val comment = iterator.next()
                    if (commentsPlaceHolder[comment.id] != null) {
                        iterator.remove()
                    } else {
                        commentsPlaceHolder.put(comment.id, comment)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * A user_ prefix selects the mixed caches; every other key clears the comment caches.
     * Listeners are not touched.
     */
    fun removeCache(serviceKey: String) {
        if (serviceKey.startsWith("user_")) {
            mixCommentCache.remove(serviceKey)
            userCommentCounts.remove(serviceKey)
        } else {
            commentCache.remove(serviceKey)
            commentCounts.remove(serviceKey)
        }
    }

    /**
     * Sends a delete request: deleteComment with maxTime when page is 1, otherwise deleteReply
     * with lastTime. Listeners receive position 4 whether or not the request succeeds.
     */
    fun publishComment(queryParams: PageState): ModelResult<Long> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            val modelResult =
                if (queryParams.page == 1) {
                    CommentApi.instance.deleteComment(queryParams.maxTime)
                } else {
                    CommentApi.instance.deleteReply(queryParams.lastTime)
                }
            val commentChange = CommentUiState()
            commentChange.position = 4
            commentChange.isSelected = modelResult.isSuccess
            commentChange.label = modelResult.description
            // Listeners are notified before the cached entries are removed, because
            // collectCommentPairs finds the targets through those caches.
            notifyListeners(queryParams, commentChange)
            if (modelResult.isSuccess) {
                // Only page 2 adjusts the parent count. The first cached match in commentCache is
                // cast to Reply, and the cached comment it points to loses one from its
                // replyCount.
                if (queryParams.page == 2) {
                    findFirstComment(queryParams)?.let { revertReplyCount(it as Reply) }
                }
                // On success the id is deleted from every cache, not only from the token the
                // request came from.
                removeCachedComments(queryParams)
            }
            modelResult
        }
    }

    /**
     * The like is applied to the cached copies before the request is sent, so an undo is needed if
     * it fails. Listeners get position 1.
     */
    fun likeComment(queryParams: PageState): ModelResult<Long> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            // Operation 1 means like; applyLikeToComment and revertLikeToComment both read it that
            // way.
            applyLikeLocally(queryParams, 1)
            val modelResult =
                if (queryParams.page == 1) {
                    CommentApi.instance.diggComment(queryParams.maxTime)
                } else {
                    CommentApi.instance.diggReply(queryParams.lastTime)
                }
            // Undoes the local change, so a failed like leaves likeCount where it started.
            if (!modelResult.isSuccess) {
                revertLikeLocally(queryParams, 1)
            }

            val commentChange = CommentUiState()
            commentChange.position = 1
            commentChange.isSelected = modelResult.isSuccess
            commentChange.label = modelResult.description
            notifyListeners(queryParams, commentChange)
            modelResult
        }
    }

    /**
     * Mirrors likeComment with operation 2; listeners get position 2.
     */
    fun unlikeComment(queryParams: PageState): ModelResult<Long> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            applyLikeLocally(queryParams, 2)
            val modelResult =
                if (queryParams.page == 1) {
                    CommentApi.instance.cancelCommentDigg(queryParams.maxTime)
                } else {
                    CommentApi.instance.cancelReplyDigg(queryParams.lastTime)
                }
            if (!modelResult.isSuccess) {
                revertLikeLocally(queryParams, 2)
            }

            val commentChange = CommentUiState()
            commentChange.position = 2
            commentChange.isSelected = modelResult.isSuccess
            commentChange.label = modelResult.description
            notifyListeners(queryParams, commentChange)
            modelResult
        }
    }

    // Updates the cached copies before the request is sent; reverted if it fails
    private fun applyLikeLocally(queryParams: PageState, operation: Int) {
        collectCommentPairs(queryParams).forEach {
            val comment = it.second
            if (comment is Comment) {
                applyLikeToComment(comment, operation)
            } else if (comment is MixComment) {
                // A MixComment contributes its comment when that is set, otherwise its reply,
                // which must then be non-null.
                applyLikeToComment(comment.comment ?: comment.reply!!, operation)
            }
        }
    }

    /**
     * Applies the inverse of applyLikeLocally to the same cached objects.
     */
    private fun revertLikeLocally(queryParams: PageState, operation: Int) {
        collectCommentPairs(queryParams).forEach {
            val comment = it.second
            if (comment is Comment) {
                revertLikeToComment(comment, operation)
            } else if (comment is MixComment) {
                revertLikeToComment(comment.comment ?: comment.reply!!, operation)
            }
        }
    }

    /**
     * Collects every cached object stored under the query id, each paired with the key of the
     * cache that holds it. Comment caches come first, then mixed caches; an empty list means the
     * id is cached nowhere.
     */
    private fun collectCommentPairs(queryParams: PageState): ArrayList<Pair<String, Any>> {
        val pairs = ArrayList<Pair<String, Any>>()
        val queryId = getQueryId(queryParams)

        commentCache.entries.forEach {
            val placeHolder = it.value[queryId]
            if (placeHolder != null) {
                pairs.add(Pair(it.key, placeHolder))
            }
        }
        mixCommentCache.entries.forEach {
            val placeHolder: Any? = it.value[queryId]
            if (placeHolder != null) {
                pairs.add(Pair(it.key, placeHolder))
            }
        }
        return pairs
    }

    /**
     * Searches only commentCache and returns the first hit in HashMap iteration order, which the
     * map does not fix.
     */
    private fun findFirstComment(queryParams: PageState): Comment? {
        val queryId = getQueryId(queryParams)

        for (entry in commentCache.entries) {
            val comment = entry.value[queryId]
            if (comment != null) {
                return comment
            }
        }
        return null
    }

    /**
     * Deleting an id that is absent from a LongSparseArray has no effect, so every cache can be
     * swept.
     */
    private fun removeCachedComments(queryParams: PageState) {
        val queryId = getQueryId(queryParams)

        commentCache.entries.forEach {
            it.value.delete(queryId)
        }
        mixCommentCache.entries.forEach {
            it.value.delete(queryId)
        }
    }

    /**
     * page 1 selects a comment id from maxTime; any other page selects a reply id from lastTime.
     */
    private fun getQueryId(queryParams: PageState): Long {
        return if (queryParams.page == 1) {
            queryParams.maxTime
        } else {
            queryParams.lastTime
        }
    }

    /**
     * Sends the response to each listener whose key holds the id. On success it also dispatches
     * once, using the first collected object.
     */
    private fun notifyListeners(queryParams: PageState, response: CommentUiState) {
        val comments = collectCommentPairs(queryParams)
        comments.forEach {
            val listener = listeners[it.first]
            if (listener != null) {
                val comment = it.second
                if (comment is Comment) {
                    response.comment = comment
                } else if (comment is MixComment) {
                    response.comment = comment.comment ?: comment.reply!!
                }
                // The same response object is reused, so its comment field changes for each
                // listener in turn.
                listener.onResult(response)
            }
        }
        if (response.isSelected) {
            var placeHolder: Comment? = null
            if (comments.isNotEmpty()) {
                val first = comments[0].second
                if (first is Comment) {
                    placeHolder = first
                } else if (first is MixComment) {
                    placeHolder = first.comment ?: first.reply
                }
            }

            val finalComment = placeHolder
            if (finalComment != null) {
                response.comment = finalComment
                dispatchCommentChange(response)
            } else {
                // When nothing is cached, only comments (page 1) get a minimal Comment built from
                // maxTime and minTime; replies are not dispatched.
                if (queryParams.page == 1) {
                    // Nothing cached for this id: dispatch a minimal comment built from the query
                    val comment = Comment()
                    comment.commentId = queryParams.maxTime
                    comment.itemId = queryParams.minTime
                    response.comment = comment
                    dispatchCommentChange(response)
                }
            }
        }
    }

    /**
     * Operation 1 sets hasLiked and adds one, operation 2 clears it and subtracts one; other
     * values change nothing. For example, 5 likes become 6.
     */
    private fun applyLikeToComment(comment: Comment, operation: Int) {
        when (operation) {
            1 -> {
                comment.hasLiked = true
                comment.likeCount = comment.likeCount + 1
            }
            2 -> {
                comment.hasLiked = false
                comment.likeCount = comment.likeCount - 1
            }
        }
    }

    /**
     * Inverse of applyLikeToComment: a failed like (1) takes 6 back to 5 and clears hasLiked.
     */
    private fun revertLikeToComment(comment: Comment, operation: Int) {
        when (operation) {
            1 -> {
                comment.hasLiked = false
                comment.likeCount = comment.likeCount - 1
            }
            2 -> {
                comment.hasLiked = true
                comment.likeCount = comment.likeCount + 1
            }
        }
    }

    /**
     * Matches caches whose token id equals the reply's itemId or commentId. In each it decrements
     * the parent comment stored under reply.commentId and sends position 3 to that cache's
     * listener.
     */
    private fun revertReplyCount(reply: Reply) {
        commentCache.entries.forEach {
            if (IdGenerator.instance.extractId(it.key) == reply.itemId || IdGenerator.instance.extractId(
                    it.key
                ) == reply.commentId
            ) {
                it.value.get(reply.commentId)?.let { comment ->
                    comment.replyCount =
                        comment.replyCount - 1
                    val listener = listeners[it.key]
                    if (listener != null) {
                        val response = CommentUiState()
                        response.position = 3
                        response.comment = comment
                        listener.onResult(response)
                    }
                }
            }
        }
    }

    /**
     * Mirror of revertReplyCount that adds one to the parent's replyCount; a parent that is not
     * cached is skipped.
     */
    fun addReplyCount(reply: Reply) {
        commentCache.entries.forEach {
            if (IdGenerator.instance.extractId(it.key) == reply.itemId || IdGenerator.instance.extractId(
                    it.key
                ) == reply.commentId
            ) {
                it.value.get(reply.commentId)?.let { comment ->
                    comment.replyCount =
                        comment.replyCount + 1
                    val listener = listeners[it.key]
                    if (listener != null) {
                        val response = CommentUiState()
                        response.position = 3
                        response.comment = comment
                        listener.onResult(response)
                    }
                }
            }
        }
    }

    /**
     * Forwards the change to FeedActionManager.
     */
    fun dispatchCommentChange(commentChangeResponse: CommentUiState) {
        FeedActionManager.getInstance().handleCommentEvent(commentChangeResponse)
    }

    /**
     * Fetches one comment (page 1, maxTime) or reply (other pages, lastTime) without reading or
     * writing any cache.
     */
    fun getComment(queryParams: PageState): ModelResult<Comment> {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ModelResult.getNetworkNotAvailableError()
        } else {
            if (queryParams.page == 1) {
                CommentApi.instance.getComment(queryParams.maxTime)
            } else {
                CommentApi.instance.getReply(queryParams.lastTime)
            }
        }
    }

    /**
     * Adds or replaces the entry by identityId only when a cache already exists for the key;
     * otherwise nothing happens.
     */
    fun putComment(serviceKey: String, comment: Comment) {
        commentCache[serviceKey]?.put(comment.identityId, comment)
    }
}
