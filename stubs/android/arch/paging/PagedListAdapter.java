/*
 * Stand-in for android.arch.paging's PagedListAdapter (the paging library is not served). The
 * app's adapters keep their own item lists and never submit a PagedList, so this is a
 * RecyclerView adapter that holds the item callback it is given and has no items of its own.
 */
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final DiffUtil.ItemCallback<T> diffCallback;

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
