/*
 * Callback for comments being added, removed or replied to, where the reply case also passes a
 * subject string.
 */
package com.evsaria.android.mi.feed.repo.listener;

import com.evsaria.android.mi.feed.repo.bean.comment.Comment;

public interface CommentListener {

    void onCommentAdded(Comment comment);

    void onCommentRemoved(Comment comment);

    void onCommentReply(Comment comment, String subject);
}
