/*
 * Keeps its own list of feed cells and renders each one through the view holder registry named
 * "feedui", so row count, view type and binding all come from that local list rather than from the
 * paged list the base class holds. count() is the only place the list is filled: it drops null
 * cells and cells whose type the registry can't render, then replaces the list. Recycle, attach
 * and detach events are passed to the registry together with the controller context, and cells can
 * be found or removed by their feed cell id.
 */
package com.evsaria.android.module.profile.adapter;

import android.arch.paging.PagedListAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.module.profile.widget.HeaderFooterPagingAdapter;
import com.evsaria.common.utility.Logger;
import com.evsaria.superb.dockerbase.ViewHolderRegistry;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.dockerbase.context.ControllerContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileFeedAdapter extends PagedListAdapter<CellModel, RecyclerView.ViewHolder> implements HeaderFooterPagingAdapter.ItemCounter<CellModel>  {

    private final static String TAG = ProfileFeedAdapter.class.getSimpleName();
    /**
     * Replaced wholesale by count(); removeCell() is the only other method that changes it.
     */
    private List<CellModel> items = new ArrayList<>();
    private ControllerContext cellContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LayoutInflater inflater;
    private final ViewHolderRegistry docker;
    public ProfileFeedAdapter(ControllerContext context, DiffUtil.ItemCallback<CellModel> diffCallback) {
        super(diffCallback);
        cellContext = context;
        inflater = LayoutInflater.from(context);
        // The registry creates, binds and tracks holders; isRegistered() on it decides which cell
        // types survive filtering.
        docker = ViewHolderRegistry.ViewHolderRegistryInstances.getNamed("feedui");
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type is a cell type from getItemViewType(), so the registry picks the layout
        // for that type.
        CellViewHolder holder = docker.createViewHolder(inflater, viewGroup, viewType);
        if (holder instanceof RecyclerView.ViewHolder) {
            return (RecyclerView.ViewHolder) holder;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts the local list, which stays empty until count() has been called at least once.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CellViewHolder) {
            // Position indexes the local list, so it must agree with the count reported by
            // getItemCount().
            CellModel data = items.get(i);
            docker.bind(cellContext, (CellViewHolder) viewHolder, data);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CellViewHolder) {
            docker.notifyRecycled(cellContext, (CellViewHolder) viewHolder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CellViewHolder) {
            docker.notifyAttached(cellContext, (CellViewHolder) viewHolder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CellViewHolder) {
            docker.notifyDetached(cellContext, (CellViewHolder) viewHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            // With no cells there is no type to report, so the base class default is used.
            return super.getItemViewType(position);
        }
        return items.get(position).getType();
    }

    @Override
    public int count(List<CellModel> data) {
        // Filtering runs before the delta, so removed cells are not counted; for example 5 current
        // cells and 8 incoming with one null give 7 kept and a delta of 2.
        filterInvalidCells(data);
        // Negative when the new list is shorter than the current one.
        int delta = data.size() - items.size();
        items.clear();
        items.addAll(data);
        return delta;
    }

    /**
     * Removes cells from the caller's list in place through its iterator, so the list must support
     * removal; an unmodifiable list would throw UnsupportedOperationException.
     */
    private void filterInvalidCells(List<CellModel> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Iterator<CellModel> iterator = data.iterator();
        while (iterator.hasNext()) {
            CellModel cell = iterator.next();
            if (cell == null) {
                // 防止收到null对象
                iterator.remove();
                Logger.e(TAG, "got a null feedCell");
                continue;
            }
            // A type with no registered view holder could not be created or bound, so the cell is
            // dropped here.
            if (!docker.isRegistered(cell.getType())) {
                iterator.remove();
                Logger.e(TAG, "docker type not registered: " + cell.getType());
            }
        }
    }

    /**
     * Returns the removed index, or -1 when no cell has the id; only the local list changes and no
     * notify call is made here.
     */
    public int removeCell(long cellId) {
        int index = indexOfCell(cellId);
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Linear scan that returns the first match; cells whose data is not an AbsFeedCell are skipped
     * and never match.
     */
    public int indexOfCell(long cellId) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            CellData data = items.get(i).getData();
            if (data instanceof AbsFeedCell) {
                if (((AbsFeedCell) data).getCellId() == cellId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
