/*
 * Builds and binds a post header that shows the author and, when the author is not followed, a
 * follow button with a loading indicator. The cell is looked up by id in the fragment's
 * TagDetailViewModel. A click checks the activity, network, presenter and login in that order,
 * then follows at once or, for an unfollow, first asks for confirmation in a dialog. toggleFollow
 * turns on the loading state and calls the view model. Its callback shows a toast on failure and
 * updates the label only if the holder is still bound to the same cell id, because holders are
 * reused across cells.
 */
package com.evsaria.superb.feedui.docker.part.header;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.LoadingLayout;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.feedui.util.LoginUtils;
import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.feedui.viewmodel.TagDetailViewModel;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

/**
 * 带有关注按钮的帖子头部
 */

public class FollowHeaderPart implements FeedCellView {
    private final ControllerContext context;
    private final FeedViewModel viewModel;
    private final Fragment fragment;

    public FollowHeaderPart(Fragment fragment, ControllerContext context) {
        this.fragment = fragment;
        // Scoped to the fragment, so this is the same TagDetailViewModel instance other code gets
        // from it. Both findCell and followUser go through it.
        viewModel = ViewModelProviders.of(this.fragment).get(TagDetailViewModel.class);
        this.context = context;
    }

    @Override
    public View createCellView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.feedui_cell_part_header, parent, false);
        FollowHolder holder = new FollowHolder(view, context);
        view.setTag(R.id.tag_view_holder, holder);
        return view;
    }

    @Override
    public void bindCellView(View view, final long cellId, CellResultListener resultListener) {
        FollowHolder holder = view != null ? (FollowHolder) view.getTag(R.id.tag_view_holder) : null;
        if (holder == null)
            return;
        // Recorded before any early return, so a pending follow callback can tell whether this
        // holder now shows another cell.
        holder.boundId = cellId;
        // Reset for recycled views; early returns below leave the button hidden with no listener.
        holder.followButton.setVisibility(View.GONE);
        holder.followButton.setOnClickListener(null);

        AbsFeedCell cell = FeedCellUtils.getFeedCell(viewModel.findCell(cellId));
        if (!(cell instanceof ItemFeedCell))
            return;
        final FeedItem feedItem = ((ItemFeedCell) cell).getFeedItem();
        if (feedItem == null)
            return;

        final UserInfo author = feedItem.getAuthor();
        if (author == null)
            return;
        holder.bindUser(author, feedItem, cell);

        if (LoginUtils.isUserFollowed(author.getId())) {
            holder.followButton.setVisibility(View.GONE);
            holder.followButton.setOnClickListener(null);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            // Clears any loading state left from an earlier binding of this recycled view.
            holder.loadingLayout.setLoading(false);
            // The label comes from the author's isFollowing flag, which is separate from the
            // LoginUtils check above.
            setFollowText(holder, author.isFollowing());

            final FollowHolder boundHolder = holder;
            holder.followButton.setOnClickListener(new FeedCellClickListener(cell) {
                @Override
                public void onThrottledClick(View v) {
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity == null)
                        return;
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showResourceDefault(activity, R.string.error_poor_network_condition);
                        return;
                    }

                    FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                    if (presenter == null)
                        return;
                    // When the login check fails, the click ends here.
                    if (!LoginUtils.checkLoginOrRedirect(boundHolder.itemView.getContext(),
                            presenter.getExtras(), "follow")) {
                        return;
                    }

                    // Read at click time from the author object. For example, isFollowing() false
                    // gives follow true and the request goes out at once, while true gives follow
                    // false and the request waits for the dialog's positive button.
                    final boolean follow = !author.isFollowing();
                    if (follow) {
                        toggleFollow(boundHolder, follow, cellId);
                        presenter.sendCellEventWithFlag(feedItem.getRequestId(), feedItem.getItemId(), author.getId(), follow);
                    } else {
                        new SettingDialogBuilder(activity)
                                .setTitleRes(R.string.feedui_cancel_follow_confirm)
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleFollow(boundHolder, follow, cellId);
                                        presenter.sendCellEventWithFlag(feedItem.getRequestId(), feedItem.getItemId(), author.getId(), follow);
                                    }
                                })
                                .setContentBackground(R.drawable.profile_setting_dialog_top_bg)
                                .create()
                                .show();
                    }
                }
            });
        }
    }

    /**
     * alreadyFollow picks both the label and the colour: c4 when followed, c1 otherwise.
     */
    private void setFollowText(FollowHolder holder, boolean alreadyFollow) {
        Context context = holder.itemView.getContext();

        holder.followButton.setText(alreadyFollow ? R.string.feedui_already_follow
                : R.string.feedui_follow);
        holder.followButton.setTextColor(context.getResources().getColor(
                alreadyFollow ? R.color.c4 : R.color.c1));
    }

    private void toggleFollow(final FollowHolder holder, final boolean follow, final long cellId) {
        // The loading state stays on until the callback runs.
        holder.loadingLayout.setLoading(true);

        final ResultCallback<Void> callback = new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult result) {
                Context context = fragment.getActivity();
                // If the fragment is detached or has no activity, the callback returns before
                // touching the loading state or the label.
                if (!fragment.isAdded() || context == null)
                    return;

                holder.loadingLayout.setLoading(false);
                // A null result counts as a failure, and the label goes back to its state before
                // the click. Example: a holder bound to cell 7 starts a follow and is rebound to
                // cell 9 before the reply. boundId is now 9, so the failure toast still shows but
                // cell 9's label is left alone.
                if (result == null || !result.isSuccess()) {
                    ToastUtils.showText(context, context.getString(follow
                            ? R.string.feedui_follow_failed : R.string.feedui_cancel_follow_failed));
                    //若用户没有切换关注的item，恢复关注状态
                    if (holder.boundId == cellId)
                        setFollowText(holder, !follow);
                } else if (holder.boundId == cellId) {
                    setFollowText(holder, follow);
                }
            }
        };

        // A false return from followUser is handled as a failure by running the callback with
        // null.
        if (!viewModel.followUser(cellId, follow, callback))
            callback.onResult(null);
    }

    @Override
    public void onCellUnbound(long cellId) {
        //do nothing
    }

    private static class FollowHolder extends HeaderHolder {
        private TextView followButton;
        private final LoadingLayout loadingLayout;

        /**
         * Id of the cell this holder shows now. It is set in bindCellView and compared in the
         * follow callback.
         */
        private long boundId;

        private FollowHolder(View itemView, ControllerContext context) {
            super(itemView, context);
            followButton = itemView.findViewById(R.id.feedui_tv_cell_part_header_right_text);
            // Visible after inflation; bindCellView hides it until the author is known to be not
            // followed.
            followButton.setVisibility(View.VISIBLE);
            loadingLayout = itemView.findViewById(R.id.feedui_cell_part_header_loading);
        }
    }
}
