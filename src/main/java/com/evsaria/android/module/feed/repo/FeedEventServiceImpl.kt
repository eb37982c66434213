/*
 * Implements CommentService by forwarding every call to the CommentManager2 object, so comment
 * removals and listener registrations act on that object's shared state rather than on anything
 * held by this class.
 */
package com.evsaria.android.module.feed.repo

import com.evsaria.android.mi.feed.repo.CommentService
import com.evsaria.android.mi.feed.repo.listener.CommentListener
import com.evsaria.android.module.feed.repo.comment.CommentManager2

class FeedEventServiceImpl : CommentService {

    override fun clearAll() {
        CommentManager2.registerPublishListener()
    }

    override fun deleteCell(commentId: Long) {
        CommentManager2.removeComment(commentId)
    }

    /**
     * Listeners are registered under serviceKey, the same key later used to remove them.
     */
    override fun addCommentListener(serviceKey: String, listener: CommentListener) {
        CommentManager2.addListener(serviceKey, listener)
    }

    override fun removeCommentListener(serviceKey: String, listener: CommentListener) {
        CommentManager2.removeListener(serviceKey)
    }
}
