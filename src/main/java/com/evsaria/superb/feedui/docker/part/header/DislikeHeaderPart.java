/*
 * Builds and binds a feed cell header that shows the post's author and, when the author is not
 * followed, a dislike button. createCellView inflates the header layout and stores a DislikeHolder
 * in the view tag. bindCellView reads that holder back, looks the cell up by id in the fragment's
 * FeedListViewModel and wires the button. A click anchors one shared popup on the button;
 * confirming it while the network is up reports true to the CellResultListener, sends a click
 * event and shows a toast. onCellUnbound marks a cell disliked in the view model and, in a
 * BaseFeedFragment, removes it and asks for more items.
 */
package com.evsaria.superb.feedui.docker.part.header;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.feedui.util.LoginUtils;
import com.evsaria.superb.feedui.view.BaseFeedFragment;
import com.evsaria.superb.feedui.viewmodel.FeedListViewModel;
import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.feedui.widget.FeedCellPopup;
import com.evsaria.superb.feedui.widget.FeedToast;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

/**
 * 带有不喜欢按钮的头部
 */

public class DislikeHeaderPart implements FeedCellView {

    private final ControllerContext context;
    private final FeedViewModel viewModel;
    private final Fragment fragment;
    /**
     * Created on the first click and shared by every cell this part binds. Each click re-anchors
     * it and replaces its callback and dismiss listener, so only the last clicked cell's handlers
     * are live.
     */
    private FeedCellPopup dislikePopup;
    /**
     * Built on the first showDislikeToast call and reused after that.
     */
    private FeedToast toast;

    public DislikeHeaderPart(Fragment fragment, ControllerContext context) {
        this.fragment = fragment;
        // ViewModelProviders scopes the model to the fragment, so this part sees the same
        // FeedListViewModel instance as other code that asks that fragment for it.
        viewModel = ViewModelProviders.of(this.fragment).get(FeedListViewModel.class);
        this.context = context;
    }

    @Override
    public View createCellView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.feedui_cell_part_header, parent, false);
        DislikeHolder holder = new DislikeHolder(view, context);
        // bindCellView depends on this tag to get the holder back from a recycled view.
        view.setTag(R.id.tag_view_holder, holder);
        return view;
    }

    @Override
    public void bindCellView(View view, long cellId, final CellResultListener resultListener) {
        DislikeHolder holder = view != null ? (DislikeHolder)view.getTag(R.id.tag_view_holder) : null;
        if (holder == null)
            return;
        // Reset first because the view may be recycled. Any early return below then leaves the
        // button hidden and without the previous cell's listener.
        holder.dislikeView.setVisibility(View.GONE);
        holder.dislikeView.setOnClickListener(null);

        AbsFeedCell cell = FeedCellUtils.getFeedCell(viewModel.findCell(cellId));
        if (!(cell instanceof ItemFeedCell))
            return;
        final FeedItem feedItem = ((ItemFeedCell) cell).getFeedItem();
        if (feedItem == null)
            return;
        final UserInfo info = feedItem.getAuthor();
        if (info == null)
            return;

        holder.bindUser(info, feedItem, cell);

        // Authors the user already follows get no dislike option.
        if (LoginUtils.isUserFollowed(info.getId())) {
            holder.dislikeView.setVisibility(View.GONE);
            holder.dislikeView.setOnClickListener(null);
        } else {
            holder.dislikeView.setVisibility(View.VISIBLE);
            holder.dislikeView.setImageResource(R.drawable.feedui_ic_cell_dislike);
            final DislikeHolder boundHolder = holder;
            holder.dislikeView.setOnClickListener(new FeedCellClickListener(cell) {
                @Override
                public void onThrottledClick(View v) {
                    // Shows the confirm icon while the popup is up; the dismiss listener below
                    // restores the normal icon.
                    boundHolder.dislikeView.setImageResource(R.drawable.feedui_ic_cell_dislike_confirm_shown);
                    showDislikePopup(boundHolder);
                    dislikePopup.setCallback(new FeedCellPopup.PopupCallback() {
                        @Override
                        public void onShown() {
                            // Hides the popup at once if it appears while the fragment is not
                            // visible to the user.
                            if (fragment != null && !fragment.getUserVisibleHint()) {
                                dislikePopup.hideNow();
                            }
                        }

                        @Override
                        public void onConfirmed() {
                            // Without network the listener is never told of a result, so the cell
                            // stays in place.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                                return;
                            }
                            resultListener.onResult(true);

                            FeedCellPresenter controller = context.getController(FeedCellPresenter.class);
                            if (controller != null)
                                controller.sendClickEvent(feedItem.getRequestId(), feedItem.getItemId());

                            showDislikeToast();
                        }
                    });
                    dislikePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            boundHolder.dislikeView.setImageResource(R.drawable.feedui_ic_cell_dislike);
                        }
                    });
                    // Shown only after its callback and dismiss listener are set, so both apply to
                    // this cell.
                    dislikePopup.show();

                }
            });
        }
    }

    private void showDislikeToast() {
        // With no activity the toast is skipped.
        Activity activity = fragment.getActivity();
        if (activity == null)
            return;

        if (toast == null)
            toast = new FeedToast(activity);
        toast.showMessage(activity.getString(R.string.feedui_dislike_confirm_toast));
    }

    @Override
    public void onCellUnbound(long cellId) {
        // The model is updated first. Removing the cell from the list and the load-more check
        // happen only when the fragment is a BaseFeedFragment.
        viewModel.dislikeCell(cellId);

        if (fragment instanceof BaseFeedFragment) {
            ((BaseFeedFragment)fragment).removeCellById(cellId);
            ((BaseFeedFragment)fragment).loadMoreIfNeeded();
        }
    }

    private void showDislikePopup(DislikeHolder holder) {
        if (dislikePopup == null) {
            dislikePopup = new FeedCellPopup(context);
            dislikePopup.setButtonText(R.string.feedui_cell_not_interested);
        }
        dislikePopup.setAnchor(holder.dislikeView);
    }

    private static class DislikeHolder extends HeaderHolder {
        private ImageView dislikeView;

        private DislikeHolder(View itemView, ControllerContext context) {
            super(itemView, context);
            dislikeView = itemView.findViewById(R.id.feedui_iv_cell_part_header_right_image);
            // Visible by default; bindCellView hides it again until it knows the author is not
            // followed.
            dislikeView.setVisibility(View.VISIBLE);
        }
    }
}
