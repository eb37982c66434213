/*
 * Builds and binds the header row above a collected cell, showing its display time and an
 * uncollect button. Cells are looked up by id in the view model at bind time. Tapping uncollect
 * deletes the cell through the view model and reports success to the cell's listener. When the
 * cell is later unbound, the collection fragment's adapter drops it and may load more.
 */
package com.evsaria.android.base.profile.view;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.viewmodel.CollectionViewModel;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

/**
 * Header row of each collected cell: when it was collected, and a button that takes it out of the
 * collection. It shares CollectionFragment's CollectionViewModel through the same owner and
 * factory.
 */
public class MyCollectionHeaderDocker implements FeedCellView {

    private final Fragment fragment;
    private final ControllerContext context;
    private final CollectionViewModel viewModel;
    private final TimeFormatter timeFormatter;

    public MyCollectionHeaderDocker(Fragment fragment, long userId, ControllerContext context) {
        this.fragment = fragment;
        this.context = context;
        // The factory only matters when the model is first created; a later lookup with the same
        // fragment returns the existing model whatever userId is passed.
        viewModel = ViewModelProviders.of(fragment, new CollectionViewModel.CollectionViewModelFactory(userId))
                .get(CollectionViewModel.class);
        timeFormatter = new TimeFormatter(fragment.getActivity());
    }

    @Override
    public View createCellView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.profile_my_collection_header_item, parent, false);
        // The holder is kept under a tag id so that bindCellView reuses the found TextViews
        // instead of searching for them again.
        view.setTag(R.id.tag_view_holder, new HeaderViewHolder(view));
        return view;
    }

    @Override
    public void bindCellView(View view, final long cellId, final CellResultListener resultListener) {
        // A view that was not built by createCellView has no holder, so binding stops quietly.
        final HeaderViewHolder holder = view != null ? (HeaderViewHolder) view.getTag(R.id.tag_view_holder) : null;
        final AbsFeedCell cell = FeedCellUtils.getFeedCell(viewModel.findCell(cellId));
        if (holder == null || cell == null) {
            return;
        }
        holder.timeText.setText(timeFormatter.format(cell.getDisplayTime()));
        holder.uncollectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast: the cell stays and the listener is not
                // called.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                    return;
                }
                viewModel.deleteCell(cellId);
                resultListener.onResult(true);
            }
        });
    }

    @Override
    public void onCellUnbound(long cellId) {
        // Only a CollectionFragment host has the adapter and paging to update; with any other
        // fragment the list is left as it is.
        if (fragment instanceof CollectionFragment) {
            ((CollectionFragment) fragment).getAdapter().removeCell(cellId);
            ((CollectionFragment) fragment).loadMoreIfNeeded();
        }
    }

    private static class HeaderViewHolder {
        private final TextView timeText;
        private final TextView uncollectText;

        private HeaderViewHolder(View view) {
            timeText = view.findViewById(R.id.profile_my_collection_tx_time);
            uncollectText = view.findViewById(R.id.profile_my_collection_tx_uncollect);
        }
    }
}
