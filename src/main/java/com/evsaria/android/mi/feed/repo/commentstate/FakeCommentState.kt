/*
 * Pairs a lateinit comment with a view type that defaults to 1 and a title that defaults to empty.
 */
package com.evsaria.android.mi.feed.repo.commentstate

import com.evsaria.android.mi.feed.repo.bean.comment.Comment

class FakeCommentState {
    var viewType: Int = 1
    lateinit var fakeComment: Comment
    var title: String = ""
    companion object
}
