/*
 * Holds a MixComment list and its cursor meta; both are lateinit, so reading either before
 * assignment throws.
 */
package com.evsaria.android.mi.feed.repo.commentstate

import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment

class MixCommentState {

    lateinit var commentCursor: CommentMeta
    lateinit var mixCommentList: ArrayList<MixComment>

}
