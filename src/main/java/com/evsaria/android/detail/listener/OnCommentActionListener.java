/*
 * Callback handed a Comment when an action is taken on it; it is also a BaseBinder.
 */
package com.evsaria.android.detail.listener;

import com.evsaria.android.i_detail.BaseBinder;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;

public interface OnCommentActionListener extends BaseBinder {
    void onCommentAction(Comment comment);
}
