/*
 * Single-method callback that receives a CommentUiState.
 */
package com.evsaria.android.mi.feed.repo.listener;

import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState;

public interface ResultListener {
    void onResult(CommentUiState commentUiState);
}
