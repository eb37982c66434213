/*
 * Holds a comment list and its cursor meta; reading either lateinit field before assignment
 * throws.
 */
package com.evsaria.android.mi.feed.repo.commentstate

import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta

class CommentListState {
    lateinit var commentList: ArrayList<Comment>
    lateinit var commentCursor: CommentMeta
}
