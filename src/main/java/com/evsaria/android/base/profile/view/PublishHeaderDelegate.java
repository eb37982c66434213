/*
 * Builds and binds the header row of each published cell, showing its publish time and a delete
 * icon. It gets the PublishViewModel from the host fragment with the same factory and user id,
 * looks up the bound cell by position, and registers the row's holder as a FeedCellObserver so
 * that later state changes show or hide the delete icon. A tap on the icon checks the network,
 * consults the feed filter and asks for confirmation. It then calls the view model's
 * queryCollected, and the callback reports the result to the cell listener, removes the cell and
 * shows the outcome in a progress dialog.
 */
package com.evsaria.android.base.profile.view;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.callback.WifiAutoListener;
import com.evsaria.android.base.profile.viewmodel.PublishViewModel;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.LoadingDialog;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.i_feedui.FeedUiModule;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;
import com.evsaria.superb.i_feedui.callback.FeedCellFilter;

public class PublishHeaderDelegate implements FeedCellView {

    /**
     * One dialog is reused for every delete started from this delegate.
     */
    private LoadingDialog progressDialog;
    private TimeFormatter timeFormatter;
    private PublishViewModel viewModel;
    private Fragment fragment;
    private Activity activity;
    private long userId;
    /**
     * Overwritten on each bind and read straight away by formatPublishTime.
     */
    private long publishTime;

    public PublishHeaderDelegate(Fragment fragment, long userId) {
        this.fragment = fragment;
        this.userId = userId;
        // The fragment has to be attached here, because its activity is captured for the
        // formatter, the dialog and the delete flow.
        this.activity = fragment.getActivity();
        timeFormatter = new TimeFormatter(activity);
        // Same fragment and factory as MyPublishFragment, so this resolves to that fragment's view
        // model instance.
        viewModel = ViewModelProviders.of(this.fragment, new PublishViewModel.PublishViewModelFactory(userId)).get(PublishViewModel.class);
        progressDialog = new LoadingDialog(activity);
    }

    @Override
    public View createCellView(LayoutInflater inflater, ViewGroup parent) {
        View headerView = inflater.inflate(R.layout.profile_my_publish_history_header, parent, false);
        HeaderViewHolder holder = new HeaderViewHolder(headerView);
        // The holder is stored as a view tag so bindCellView can recover it; views without the tag
        // are skipped there.
        headerView.setTag(R.id.tag_view_holder, holder);
        return headerView;
    }

    @Override
    public void bindCellView(final View view, final long position, final FeedCellView.CellResultListener resultListener) {
        if (view == null || view.getTag(R.id.tag_view_holder) == null) {
            return;
        }
        final HeaderViewHolder holder = (HeaderViewHolder) view.getTag(R.id.tag_view_holder);
        final AbsFeedCell cell = FeedCellUtils.getFeedCell(viewModel.findCell(position));
        if (cell instanceof ItemFeedCell) {
            FeedItem feedItem = ((ItemFeedCell) cell).getFeedItem();
            if (feedItem != null) {
                holder.updateDeleteIcon(feedItem.getFeedState());
                // holder.cell takes the raw data of the model at this position; it supplies the id
                // for delete and for matching change events, and must be set before the holder is
                // registered as an observer.
                holder.cell = (AbsFeedCell) viewModel.findCell(position).getData();
                FeedCellService feedCellService = ServiceManager.create(FeedCellService.class);
                if (feedCellService != null) {
                    // Registers the holder so that later changes to this cell update its delete
                    // icon.
                    feedCellService.addObserver(holder);
                }
                publishTime = feedItem.getCreateTime();
                holder.timeText.setText(formatPublishTime());
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Without a network only a toast is shown and no request is made.
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            ToastUtils.showResourceDefault(activity, R.string.error_poor_network_condition);
                        } else {
                            FeedUiModule feedUiModule = ServiceLocator.getInstance().getService(FeedUiModule.class);
                            final FeedCellFilter feedFilter = feedUiModule != null ? feedUiModule.getFeedConfig() : null;
                            // The confirmation dialog opens only when a filter exists and
                            // canShowCell returns false for this cell; otherwise the tap does
                            // nothing.
                            if (feedFilter != null && !feedFilter.canShowCell(v.getContext(), cell)) {
                                final SettingDialogBuilder dialogBuilder = new SettingDialogBuilder(fragment.getActivity());
                                dialogBuilder.setTitleRes(R.string.profile_my_publish_dialog_delete_message);
                                dialogBuilder.setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The progress dialog cannot be cancelled, so it stays up
                                        // until the result arrives.
                                        progressDialog.setCancelable(false);
                                        progressDialog.showLoading(activity.getString(R.string.delete_progress));
                                        viewModel.queryCollected(holder.cell.getCellId(), new WifiAutoListener() {
                                            @Override
                                            public void onAutoWifiChanged(boolean isSuccessful) {
                                                // On success the listener gets true, the cell at
                                                // this position is removed from the view model and a
                                                // success message is shown; both outcomes dismiss
                                                // the dialog after a delay.
                                                if (isSuccessful) {
                                                    resultListener.onResult(true);
                                                    viewModel.removeCell(position);
                                                    progressDialog.showSuccess(activity.getString(R.string.delete_success));
                                                    progressDialog.dismissDelayed();
                                                } else {
                                                    progressDialog.showFailure(activity.getString(R.string.delete_fail));
                                                    progressDialog.dismissDelayed();
                                                }
                                            }
                                        });
                                    }
                                });
                                dialogBuilder.create().show();
                            }
                        }
                    }
                });
            }
        }
    }

    private String formatPublishTime() {
        return timeFormatter.format(publishTime);
    }

    @Override
    public void onCellUnbound(long position) {
        // Only acts when the host is MyPublishFragment: it passes the given position to the
        // adapter's removeCellById and then runs checkLoadMore, so a shorter list can request the
        // next page.
        if (fragment instanceof MyPublishFragment) {
            ((MyPublishFragment) fragment).getAdapter().removeCellById(position);
            ((MyPublishFragment) fragment).checkLoadMore();
        }
    }

    private static class HeaderViewHolder implements FeedCellObserver {
        private AbsFeedCell cell;
        private TextView timeText;
        private ImageView deleteIcon;

        private HeaderViewHolder(View view) {
            deleteIcon = (ImageView) view.findViewById(R.id.profile_my_publish_iv_delete);
            timeText = (TextView) view.findViewById(R.id.profile_my_publish_tx_time);
        }

        @Override
        public void onCellChanged(long flag, long cellId, AbsFeedCell absFeedCell, int type) {
            // Only events for the same cell id apply. Type 2 also replaces the stored cell, and
            // every matching event sets the icon from its type.
            if (absFeedCell != null && absFeedCell.getCellId() == this.cell.getCellId()) {
                // type 2 carries an updated cell
                if (type == 2) {
                    this.cell = absFeedCell;
                }
                updateDeleteIcon(type);
            }
        }

        private void updateDeleteIcon(int type) {
            // Type 1 hides the icon and any other value shows it; the feed state passed at bind
            // time uses the same mapping.
            if (type == 1) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
