/*
 * Runnable that loads one comment on whatever thread runs it and hands the result to the view
 * model's LiveData. It holds the service, view model, type and id from construction, so each
 * instance serves one request.
 */
package com.evsaria.android.detail.viewmodel;

import com.evsaria.android.mi.feed.repo.FeedRepoService;

public final class CommentInfoTask implements Runnable {
    final FeedRepoService commentService;
    final GetCommentInfoViewModel viewModel;
    final int type;
    final long id;

    @Override
    public final void run() {
        // postValue may be called from a non-main thread, such as the executor that runs this
        // task; observers then receive the ApiResult on the main thread.
        this.viewModel.getCommentLiveData().postValue(this.commentService.loadComment(this.type, this.id));
    }

    CommentInfoTask(FeedRepoService commentService, GetCommentInfoViewModel model, int type, long id) {
        this.commentService = commentService;
        this.viewModel = model;
        this.type = type;
        this.id = id;
    }
}
