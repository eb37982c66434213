/*
 * Feed and comment service contract, initialised with an Android Context; it loads paged cells and
 * category feeds as comment-state objects, looks up per-cell strings, and loads comments and paged
 * id results.
 */
package com.evsaria.android.mi.feed.repo;

import android.content.Context;

import com.evsaria.android.mi.feed.repo.listener.ResultListener;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState;
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.feed.repo.FeedRepoModule", module = "com.evsaria.android.module.feed.repo")
public interface FeedRepoService {

    void init(Context context);

    ApiResult<CommentListState> loadFeedCells(String category, long offset);

    ApiResult<MixCommentState> loadCategoryFeed(String category, int adLoadNum);

    void removeFeed(String category);

    void clearFeed(String category);

    void addResultListener(String category, ResultListener listener);

    /**
     * Here groupId is a String, while the three paged loaders below take an int groupId.
     */
    void updateComment(String groupId, Comment comment);

    String getShareSchema(long cellId);

    String getFeedTitle(long cellId);

    String getDebugInfo(long cellId);

    ApiResult<Comment> loadComment(int mode, long commentId);

    /**
     * Each paged loader takes a long cursor and returns a single Long inside ApiResult.
     */
    ApiResult<Long> loadReplyIds(int groupId, long commentId, long cursor);

    ApiResult<Long> loadLikeIds(int groupId, long commentId, long cursor);

    ApiResult<Long> loadCommentId(int groupId, long itemId, long cursor);
}
