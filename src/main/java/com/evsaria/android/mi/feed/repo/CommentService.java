/*
 * Contract for deleting a cell by id, for adding or removing CommentListener instances under a
 * subject string, and for clearing everything through clearAll.
 */
package com.evsaria.android.mi.feed.repo;

import com.evsaria.android.mi.feed.repo.listener.CommentListener;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.feed.repo.FeedRepoModule", module = "com.evsaria.android.module.feed.repo")
public interface CommentService {

    void deleteCell(long cellId);

    void addCommentListener(String subject, CommentListener listener);

    void removeCommentListener(String subject, CommentListener listener);

    void clearAll();
}
