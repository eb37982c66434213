/*
 * Exposes a comment-loading result as LiveData. loadCommentInfo hands a CommentInfoTask to the
 * shared TaskExecutor, and that task posts the ApiResult back into commentLiveData, which the view
 * observes.
 */
package com.evsaria.android.detail.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.ies.servicemanager.ServiceLocator;

public final class GetCommentInfoViewModel extends ViewModel {
    private final MutableLiveData<ApiResult<Comment>> commentLiveData = new MutableLiveData<>();
    /**
     * Looked up once per view model and may be null; loadCommentInfo checks for that.
     */
    private final FeedRepoService commentService = ServiceLocator.create(FeedRepoService.class);

    public final MutableLiveData<ApiResult<Comment>> getCommentLiveData() {
        return commentLiveData;
    }

    public final void loadCommentInfo(int type, long id) {
        final FeedRepoService feedRepoService = commentService;
            // Without a located service no task is queued, and the LiveData keeps its previous
            // value, which is null at start.
            if (feedRepoService != null) {
                TaskExecutor.getInstance().execute(new CommentInfoTask(feedRepoService, this, type, id));
            }
    }
}
