/*
 * UI state for one comment: position 0, selected, empty label by default; the comment is lateinit.
 */
package com.evsaria.android.mi.feed.repo.commentstate

import com.evsaria.android.mi.feed.repo.bean.comment.Comment

class CommentUiState {
    lateinit var comment: Comment
    var position: Int = 0
    var isSelected: Boolean = true
    var label = ""
}
