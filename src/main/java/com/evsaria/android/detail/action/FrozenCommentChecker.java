/*
 * Singleton check that tells callers whether a comment is frozen and, if so, shows the comment's
 * own frozen message as a toast.
 */
package com.evsaria.android.detail.action;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.uikit.base.ToastUtils;

public final class FrozenCommentChecker {
    public static final FrozenCommentChecker instance = new FrozenCommentChecker();

    private FrozenCommentChecker() {
    }

    public final boolean interceptFrozen(Context context, Comment comment) {
        boolean isFrozenComment = false;
        // Status 7 is the only value treated as frozen; the result is true even when no toast can
        // be shown.
        if (comment != null && comment.getCommentStatus() == 7) {
            isFrozenComment = true;
            if (context != null && !TextUtils.isEmpty(comment.getFrozenToast())) {
                ToastUtils.showText(context, comment.getFrozenToast());
            }
        }
        return isFrozenComment;
    }
}
