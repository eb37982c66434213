/*
 * Adapts the feed's cell models to a RecyclerView, creating and binding each row through the
 * "feedui" ViewHolderRegistry by the cell's type. updateCells replaces the whole list after
 * removing nulls and unregistered types, and applies the change as a DiffUtil result. The lookup
 * helpers find cells by position or by AbsFeedCell id for removal and for empty-page checks.
 */
package com.evsaria.superb.feedui.view;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.uikit.loadmore.state.Tag;
import com.evsaria.common.utility.Logger;
import com.evsaria.superb.dockerbase.ViewHolderRegistry;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.util.FeedDiffCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * The only backing list; updateCells replaces its content as a whole, and removeCell or
     * clearCells shrink it.
     */
    private final List<CellModel<?>> cells = new ArrayList<>();
    private final ControllerContext dockerContext;
    private final LayoutInflater inflater;
    /**
     * Creates, binds and tracks every row by view type.
     */
    private final ViewHolderRegistry dockerRegistry;

    public FeedAdapter(ControllerContext dockerContext) {
        this.dockerContext = dockerContext;
        inflater = LayoutInflater.from(dockerContext);
        dockerRegistry = ViewHolderRegistry.ViewHolderRegistryInstances.getNamed("feedui");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The registry must return an object that is also a RecyclerView.ViewHolder; anything else
        // throws.
        CellViewHolder holder = dockerRegistry.createViewHolder(inflater, parent, viewType);
        if (holder instanceof RecyclerView.ViewHolder) {
            return (RecyclerView.ViewHolder) holder;
        }
        throw new IllegalStateException("unknown holder type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder lifecycle callback below requires a CellViewHolder and throws on any other
        // holder.
        if (holder instanceof CellViewHolder) {
            CellModel<?> cell = cells.get(position);
            dockerRegistry.bind(dockerContext, (CellViewHolder) holder, cell);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CellViewHolder) {
            dockerRegistry.notifyRecycled(dockerContext, (CellViewHolder) holder);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CellViewHolder) {
            dockerRegistry.notifyAttached(dockerContext, (CellViewHolder) holder);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CellViewHolder) {
            dockerRegistry.notifyDetached(dockerContext, (CellViewHolder) holder);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the cell's own type, which filterCells has already checked against the
        // registry.
        return cells.get(position).getType();
    }

    public int updateCells(List<CellModel<?>> newCells) {
        // Filtering edits the caller's list in place before it is copied in.
        filterCells(newCells);
        int diff = 0;
        // A null or empty list leaves the current cells shown and returns 0.
        if (newCells != null && !newCells.isEmpty()) {
            // Example: 10 cells shown and 15 kept after filtering gives 5; 12 shown and 10 new
            // gives -2.
            diff = newCells.size() - cells.size();
            // The diff must be computed against the old content before it is cleared. Move
            // detection is off.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FeedDiffCallback(cells, newCells), false);
            cells.clear();
            cells.addAll(newCells);
            diffResult.dispatchUpdatesTo(this);
        }
        return diff;
    }

    private void filterCells(List<CellModel<?>> newCells) {
        if (newCells != null && !newCells.isEmpty()) {
            Iterator<CellModel<?>> iterator = newCells.iterator();
            while (iterator.hasNext()) {
                CellModel<?> cellModel = iterator.next();
                if (cellModel == null) {
                    iterator.remove();
                    Logger.e(FeedAdapter.TAG, "got a null feedCell");
                } else if (!dockerRegistry.isRegistered(cellModel.getType())) {
                    iterator.remove();
                    Logger.e(FeedAdapter.TAG, "docker type not registered: " + cellModel.getType());
                }
            }
        }
    }

    public void clearCells() {
        cells.clear();
        notifyDataSetChanged();
    }

    public CellData getCell(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < cells.size()) {
            return cells.get(position).getData();
        }
        return null;
    }

    public void removeCell(long cellId) {
        int index = indexOfCell(cellId);
        // An unknown id gives -1, so nothing is removed.
        if (index >= 0 && index < cells.size()) {
            cells.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Linear scan that returns the first cell whose data is an AbsFeedCell with this id, or -1.
     */
    public int indexOfCell(long id) {
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            Object data = cells.get(i).getData();
            if (data instanceof AbsFeedCell && ((AbsFeedCell) data).getCellId() == id) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasVisibleCell() {
        // Cells whose data is null or a Tag do not count, so a list holding only such cells is
        // treated as empty.
        if (!cells.isEmpty()) {
            for (Iterator<CellModel<?>> iterator = cells.iterator(); iterator.hasNext(); ) {
                CellData data = null;
                CellModel<?> cell = iterator.next();
                if (cell != null) {
                    data = cell.getData();
                }
                if (data != null && !(data instanceof Tag)) {
                    return true;
                }
            }
        }
        return false;
    }
}
