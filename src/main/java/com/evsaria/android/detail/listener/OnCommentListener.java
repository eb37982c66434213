/*
 * Single-method callback that receives a Comment from whoever invokes it.
 */
package com.evsaria.android.detail.listener;

import com.evsaria.android.mi.feed.repo.bean.comment.Comment;

public interface OnCommentListener {
    void onComment(Comment comment);
}
