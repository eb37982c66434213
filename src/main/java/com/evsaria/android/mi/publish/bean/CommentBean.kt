/*
 * Comment publish request: text goes to PublishBean as TYPE_COMMENT; realCommentId and realReplyId
 * start at 0 and stay mutable.
 */
package com.evsaria.android.mi.publish.bean

class CommentBean(text: String,
                  val itemId: Long,
                  val commentId: Long,
                  val media: PublishMedia? = null,
                  val eventPage: String,
                  val eventModule: String,
                  var realCommentId: Long = 0,
                  var realReplyId: Long = 0) : PublishBean(text, TYPE_COMMENT) {

    companion object {
        private const val serialVersionUID = 1L
    }
}
