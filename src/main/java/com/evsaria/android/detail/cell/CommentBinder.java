/*
 * Delegate that lets the cell framework show a comment cell with an extra header bar above it.
 * createViewHolder2 inflates the row and stores a CommentHeaderHolder in the item view's R.id.back
 * tag. bindPayload fills the holder from the cell's MixComment, and bindHeader asks the
 * FeedCellView controller to build and bind the header content, then collapses or hides the row
 * when the controller reports its result. The attach, detach and recycle callbacks handle the item
 * timer, the header animator and clearing the payload.
 */
package com.evsaria.android.detail.cell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.viewholder.CommentViewHolder3;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.uikit.animation.ItemCollapseAnimator;
import com.evsaria.superb.dockerbase.adapter.CellDelegate;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

public class CommentBinder implements CellDelegate {
    @Override
    public void onViewAttached(ControllerContext controllerContext, CellViewHolder cellViewHolder) {
        handleAttached(controllerContext, (CommentViewHolder3) cellViewHolder);
    }

    @Override
    public void bindView(ControllerContext controllerContext, CellViewHolder cellViewHolder, CellModel cellModel) {
        bindPayload(controllerContext, (CommentViewHolder3) cellViewHolder, (CommentCellConverter.CommentPayload) cellModel);
    }

    @Override
    public CellViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createViewHolder2(layoutInflater, parent);
    }

    @Override
    public void onViewDetached(ControllerContext controllerContext, CellViewHolder cellViewHolder) {
        stopLoading(controllerContext, (CommentViewHolder3) cellViewHolder);
    }

    @Override
    public void onViewRecycled(ControllerContext controllerContext, CellViewHolder cellViewHolder) {
        clearPayload(controllerContext, (CommentViewHolder3) cellViewHolder);
    }

    public CommentViewHolder3 createViewHolder2(LayoutInflater inflater, ViewGroup root) {
        // Per-row state that handleAttached and bindHeader read back through the R.id.back tag;
        // headerView is the whole item view, so collapsing it collapses the entire row.
        final CommentHeaderHolder header = new CommentHeaderHolder();
        View itemView = inflater.inflate(getLayoutId(), root, false);
        CommentViewHolder3 holder = new CommentViewHolder3(itemView, inflater.getContext());
        header.container = (ViewGroup) itemView.findViewById(R.id.my_comment_header);
        header.inflater = inflater;
        header.headerView = itemView;
        itemView.setTag(R.id.back, header);
        return holder;
    }

    public void bindPayload(ControllerContext controllerContext, CommentViewHolder3 holder, CommentCellConverter.CommentPayload payload) {
        holder.bind(payload);
        AbsFeedCell cell = payload.cell;
        // Without a cell or MixComment, the holder keeps the payload but no comment data or header
        // is bound.
        if (cell != null && cell.getMixComment() != null) {
            holder.setMixComment(cell.getMixComment())
                    .setDockerContext(controllerContext)
                    .bindData();
            bindHeader(controllerContext, cell.getCellId(), holder);
        }
    }

    public void clearPayload(ControllerContext controllerContext, CommentViewHolder3 holder) {
        holder.bind(null);
    }

    public void stopLoading(ControllerContext controllerContext, CommentViewHolder3 holder) {
        holder.itemTimer.stop();
    }

    public void handleAttached(ControllerContext controllerContext, CommentViewHolder3 holder) {
        // Cancels and resets any collapse animation left on this row before the timer is read.
        CommentHeaderHolder header = (CommentHeaderHolder) holder.getItemView().getTag(R.id.back);
        if (header != null && header.animator != null) {
            header.animator.cancel();
            header.animator.reset();
        }
        // The timer's stop value is the duration sent with the comment's request id and cell id;
        // no event is sent when no FeedCellPresenter is registered or when the item data, cell or
        // MixComment is missing.
        long duration = holder.itemTimer.stop();
        FeedCellPresenter presenter = controllerContext.getController(FeedCellPresenter.class);
        if (presenter != null && holder.getItemData() != null && holder.getItemData().getCell() != null) {
            AbsFeedCell cell = holder.getItemData().getCell();
            MixComment mixComment = cell.getMixComment();
            if (mixComment != null) {
                presenter.sendCellEventWithGroup(mixComment.getRequestId(), cell.getCellId(), duration);
            }
        }
    }

    @Override
    public int getViewType() {
        // Must match CommentPayload.getType so that payloads from CommentCellConverter are routed
        // to this delegate.
        return 10000;
    }

    public int getLayoutId() {
        return R.layout.my_comment_item_layout;
    }


    public void bindHeader(ControllerContext controllerContext, final long commentId, CommentViewHolder3 holder) {
        final CommentHeaderHolder header = (CommentHeaderHolder) holder.getItemView().getTag(R.id.back);
        final FeedCellView cellView = controllerContext.getController(FeedCellView.class);
        // Made visible on every bind because an earlier result may have set the item view to GONE.
        header.headerView.setVisibility(View.VISIBLE);
        if (cellView == null) {
            // With no FeedCellView controller, the header area is hidden and nothing else is
            // bound.
            header.container.setVisibility(View.GONE);
        } else {
            header.container.setVisibility(View.VISIBLE);
            // Header content is created once per row and reused on later binds.
            if (header.contentView == null) {
                header.contentView = cellView.createCellView(header.inflater, header.container);
                header.container.addView(header.contentView);
            }

            cellView.bindCellView(header.contentView, commentId, new FeedCellView.CellResultListener() {
                @Override
                public void onResult(boolean visible) {
                    if (visible) {
                        // animate the item view first.
                        if (header.animator == null) {
                            header.animator = new ItemCollapseAnimator(header.headerView);
                        }
                        // When the animation ends, onCellUnbound is called.
                        header.animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removing itself keeps listeners from piling up on the reused
                                // animator across binds, which would otherwise call onCellUnbound
                                // several times per animation.
                                animation.removeListener(this);
                                // Posting defers onCellUnbound until after the animation-end
                                // callback has returned.
                                header.headerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cellView.onCellUnbound(commentId);
                                    }
                                });
                            }
                        });
                        // The animator is also kept on the item view under the
                        // R.id.my_comment_header tag.
                        header.headerView.setTag(R.id.my_comment_header, header.animator);
                        header.animator.start();
                    } else {
                        // hide the item view directly.
                        header.headerView.setVisibility(View.GONE);
                        cellView.onCellUnbound(commentId);
                    }
                }
            });
        }
    }
}
