/*
 * Shows a list of MixComment entries in a RecyclerView, each row a CommentViewHolder3 with one
 * header view filled by a shared CommentHeaderProvider. Callers add comments through
 * appendComments or prependComments and look rows up by id or by position. Each bind sets the
 * comment on the holder and then has the provider fill the header using the row's position. A
 * row's timer is reset when it attaches, and its duration is logged with the comment's request id
 * when it detaches.
 */
package com.evsaria.android.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evsaria.android.detail.action.ViewHolderFactory;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.detail.cell.CommentHeaderProvider;
import com.evsaria.android.detail.viewholder.CommentViewHolder3;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.uikit.base.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseDetailAdapter {

    private Context context;
    private CommentHeaderProvider headerBinder;
    private List<MixComment> comments = new ArrayList<>();
    /**
     * Public so CommentHeaderProvider can show the delete progress through adapter.loader.
     */
    public LoadingDialog loader;

    public CommentAdapter(Context context) {
        this.context = context;
        loader = new LoadingDialog(this.context);
        // One provider serves every row; it gets this adapter so it can read comments by position.
        headerBinder = new CommentHeaderProvider(this.context, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder3 holder = ViewHolderFactory.getInstance().createMyCommentViewHolder(parent.getContext(), parent);
        holder.addHeaderView(headerBinder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder3) {
            CommentViewHolder3 commentHoldre = (CommentViewHolder3) holder;
            commentHoldre.setMixComment(comments.get(position))
                    .bindData();
            // The adapter position is passed as the header's id; CommentHeaderProvider casts it
            // back to an int index into this list.
            headerBinder.bindCellView(commentHoldre.headerView, position, null);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public List<MixComment> appendComments(List<MixComment> list) {
        comments.addAll(list);
        return comments;
    }

    public List<MixComment> prependComments(List<MixComment> list) {
        comments.addAll(list);
        return comments;
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1 when none does or the list
     * is empty.
     */
    public int indexOfId(long commentId) {
        for (int n = 0; n < comments.size(); n++) {
            if (comments.get(n).getId() == commentId) {
                return n;
            }
        }
        return -1;
    }

    public MixComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CommentViewHolder3) {
            CommentViewHolder3 commentHolder = (CommentViewHolder3) holder;
            DetailAppLog.logMyCommentShow(commentHolder.getTimerDuration(), commentHolder.getMixComment().getRequestId());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CommentViewHolder3) {
            CommentViewHolder3 commentHolder = (CommentViewHolder3) holder;
            commentHolder.resetTimer();
        }
    }
}
