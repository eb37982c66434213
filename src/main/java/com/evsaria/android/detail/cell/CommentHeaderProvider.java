/*
 * Builds and binds the header bar shown above each comment row, which holds the comment's publish
 * time and a delete button. createCellView inflates the bar and caches its views in a
 * HeaderViewHolder tag. bindCellView reads the comment from the adapter by position and wires the
 * delete button, which first runs a frozen-comment check and then opens a confirmation dialog
 * whose positive button starts the delete. Each bind overwrites the comment and mixComment fields,
 * so the click handlers capture what they need.
 */
package com.evsaria.android.detail.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.FeedActions;
import com.evsaria.android.detail.action.FrozenCommentChecker;
import com.evsaria.android.detail.adapter.CommentAdapter;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

public class CommentHeaderProvider implements FeedCellView {

    private Context context;
    private CommentAdapter adapter;
    private Comment comment;
    private MixComment mixComment;
    private TimeFormatter timeFormatter;

    public CommentHeaderProvider(Context context, CommentAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        this.timeFormatter = new TimeFormatter(this.context);
    }

    @Override
    public View createCellView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View v = layoutInflater.inflate(R.layout.my_comment_head_layout, viewGroup, false);
        HeaderViewHolder viewHolder = new HeaderViewHolder(v);
        v.setTag(R.id.tag_view_holder, viewHolder);
        return v;
    }

    @Override
    public void bindCellView(View view, final long position, CellResultListener resultListener) {
        // The long argument is taken as an adapter position, so it must be a valid index into the
        // adapter's list.
        this.mixComment = adapter.getComment((int) position);
        HeaderViewHolder viewHolder = null;
        if (view != null && view.getTag(R.id.tag_view_holder) != null) {
            viewHolder = (HeaderViewHolder)view.getTag(R.id.tag_view_holder);
        }
        if (viewHolder != null) {
            // Comment type 1 shows the top-level comment and any other type shows the reply; a
            // null MixComment leaves the header views unchanged.
            this.comment = mixComment == null ? null : (mixComment.getCommentType() == 1 ? mixComment.getComment() : mixComment.getReply());
            // Captured here because binds for other rows replace the comment field before a click
            // happens.
            final Comment boundComment = comment;
            if (comment != null) {
                String dateStr = timeFormatter.format(comment.getCreateTime());
                viewHolder.timeView.setText(context.getString(R.string.my_comment_push_time, dateStr));
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FrozenCommentChecker.instance.interceptFrozen(context, boundComment)) {
                            showDeleteDialog((int) position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCellUnbound(long position) {

    }

    private void showDeleteDialog (final int position) {
        new SettingDialogBuilder(context)
                .setTitleRes(R.string.delete_my_comment_content)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no network, only a toast is shown and nothing else happens.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                        } else {
                            adapter.loader.showLoading(context.getString(R.string.delete_progress));
                            // The loading dialog can't be dismissed by the user while the delete
                            // is pending.
                            adapter.loader.setCancelable(false);
                            // Re-reads the comment at click time rather than using the shared
                            // field, which may belong to another row by now.
                            mixComment = adapter.getComment(position);
                            FeedActions.INSTANCE.performFirstAction(mixComment.getCommentType(), mixComment.getId(), mixComment.getItemId());
                        }
                    }
                })
                .setContentBackground(R.drawable.profile_setting_dialog_top_bg)
                .create().show();
    }

    /**
     * Caches the time and delete views in the view's tag so rebinding skips findViewById.
     */
    private static class HeaderViewHolder {

        private TextView timeView;
        private ImageView deleteView;

        private HeaderViewHolder(View v) {
            this.timeView = (TextView) v.findViewById(R.id.my_comment_push_time_tv);
            this.deleteView = (ImageView) v.findViewById(R.id.my_comment_delete_img);
        }
    }
}
