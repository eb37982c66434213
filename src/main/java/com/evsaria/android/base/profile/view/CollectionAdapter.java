/*
 * Backs a RecyclerView with a list of CellModel items, handing view holder creation, binding and
 * attach, detach and recycle events to a holder registry looked up by the name "feedui". The cells
 * list is the one source for positions, counts and view types. updateCells filters the incoming
 * list, diffs it against the current cells with DiffUtil, swaps the contents and then dispatches
 * the changes. removeCell and indexOfCell find cells by id, and hasContent decides whether
 * anything other than Tag data is shown.
 */
package com.evsaria.android.base.profile.view;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CollectionAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private final ControllerContext context;

    public CollectionAdapter(ControllerContext context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The registry maps each cell type to a holder, and getItemViewType returns those cell
        // types. removeInvalidCells drops unregistered types before they reach the list, so
        // onCreateViewHolder only sees types the registry knows.
        dockerFactory = ViewHolderRegistry.ViewHolderRegistryInstances.getNamed("feedui");
    }

    private final ViewHolderRegistry dockerFactory;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The registry returns a CellViewHolder, but RecyclerView needs a RecyclerView.ViewHolder.
        // Any holder that is not both fails at once instead of being bound wrongly later.
        CellViewHolder holder = dockerFactory.createViewHolder(inflater, parent, viewType);
        if(holder instanceof RecyclerView.ViewHolder) {
            return (RecyclerView.ViewHolder) holder;
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int position) {
        if(pHolder instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) pHolder;
            // Position indexes cells directly, so cells must always match what was last dispatched
            // to RecyclerView.
            CellModel feedCell = cells.get(position);
            dockerFactory.bind(context, holder, feedCell);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder pHolder) {
        if(pHolder instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) pHolder;
            // The recycle, attach and detach callbacks all pass the same context as binding, so
            // the registry can pair them with the earlier bind.
            dockerFactory.notifyRecycled(context, holder);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder pHolder) {
        if(pHolder instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) pHolder;
            dockerFactory.notifyAttached(context, holder);
        } else {
            throw new IllegalStateException("unknown holder type");
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder pHolder) {
        if(pHolder instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) pHolder;
            dockerFactory.notifyDetached(context, holder);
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
        return cells.get(position).getType();
    }

    private final List<CellModel> cells = new ArrayList<>();

    /**
     * This mutates the caller's list, since invalid cells are removed from it in place. It returns
     * the filtered size minus the old size, which can be negative. For example, 10 cells shown and
     * 15 given with 2 invalid gives 13 - 10 = 3. A null or empty list returns 0 and leaves the
     * adapter as it was.
     */
    public int updateCells(final List<CellModel> cellList) {

        removeInvalidCells(cellList);
        if (cellList == null || cellList.isEmpty()) {
            return 0;
        }

        // Measured before cells is replaced, so it compares the new list against the old one.
        int addedCount = cellList.size() - cells.size();

        // use diff utils to map changes to the adapter
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {


            @Override
            public int getOldListSize() {
                return cells.size();
            }

            @Override
            public int getNewListSize() {
                return cellList.size();
            }

            // Cells with AbsFeedCell data match by cell id. Any other data only matches the exact
            // same object.
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                CellData oldData = cells.get(oldItemPosition).getData();
                CellData newData = cellList.get(newItemPosition).getData();
                if (oldData instanceof AbsFeedCell && newData instanceof AbsFeedCell) {
                    return ((AbsFeedCell) oldData).getCellId() == (((AbsFeedCell) newData).getCellId());
                } else {
                    return oldData == newData;
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Content counts as unchanged only for the same data object. A new object with the
                // same id is treated as moved or kept but changed, so it gets rebound.
                return cells.get(oldItemPosition).getData() == cellList.get(newItemPosition).getData();
            }
        });
        // calculateDiff has already read the old cells synchronously, so the swap has to come
        // after it and before dispatchUpdatesTo. This way RecyclerView sees the new items when the
        // notifications arrive.
        cells.clear();
        cells.addAll(cellList);
        result.dispatchUpdatesTo(this);

        return addedCount;
    }

    private void removeInvalidCells(List<CellModel> cellList) {
        if (cellList == null || cellList.isEmpty()) {
            return;
        }

        // Removal goes through the iterator so the loop can drop items without a
        // ConcurrentModificationException. The caller's list must therefore support remove.
        Iterator<CellModel> iterable = cellList.iterator();
        CellModel cell;

        while (iterable.hasNext()) {
            cell = iterable.next();
            if (cell == null) {
                iterable.remove();
                Logger.e(TAG, "got a null feedCell");
                continue;
            }
            if (!dockerFactory.isRegistered(cell.getType())) {
                iterable.remove();
                Logger.e(TAG, "docker type not registered: " + cell.getType());
                continue;
            }
        }
    }

    /**
     * A cell id that is not found gives -1 and nothing changes. notifyItemRemoved keeps
     * RecyclerView in step with the single removed position.
     */
    public void removeCell(long cellId) {
        int position = indexOfCell(cellId);
        if (position >= 0 && position < cells.size()) {
            cells.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Linear scan that returns the first match. Cells whose data is not an AbsFeedCell can never
     * match.
     */
    public int indexOfCell(long cellId) {
        int itemCount = cells.size();
        for(int i = 0; i < itemCount; i++) {
            CellData data =  cells.get(i).getData();
            if(data instanceof AbsFeedCell && ((AbsFeedCell)data).getCellId() == cellId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true only if some cell has non-null data that is not a Tag. A list holding only Tag
     * cells, such as footer state, counts as having no content.
     */
    public boolean hasContent() {
        if (!cells.isEmpty()) {
            for (CellModel cell : cells) {
                CellData data = cell != null ? cell.getData() : null;
                if (data != null && !(data instanceof Tag)) {
                    return true;
                }
            }
        }
        return false;
    }
}
