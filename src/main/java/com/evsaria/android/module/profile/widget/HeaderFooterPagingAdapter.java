/*
 * Wraps a paging list adapter so a RecyclerView shows header rows, then the paged rows, then
 * footer rows. Each outer position is turned into the inner adapter's position by subtracting the
 * header count. Header and footer views sit in sparse arrays keyed by view type, so view creation,
 * type lookup and span sizing recognise them by key before delegating. Under a grid or staggered
 * grid, headers and footers fill a whole row. Removals go through the inner adapter and are
 * announced to the RecyclerView on the main thread.
 */
package com.evsaria.android.module.profile.widget;

import android.arch.paging.PagedListAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.module.profile.adapter.ProfileFeedAdapter;

import java.util.List;

public class HeaderFooterPagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys are the view types handed out by addHeaderView, and keys rise in insertion order, so
     * keyAt(i) is the i-th header.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * Every non-header, non-footer call is forwarded here with its position shifted down by the
     * header count.
     */
    private PagedListAdapter<T, RecyclerView.ViewHolder> pagingAdapter;
    /**
     * Bound to the main looper so removeItemById posts its notification to the UI thread whichever
     * thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ItemCounter itemCounter;

    public HeaderFooterPagingAdapter(PagedListAdapter<T, RecyclerView.ViewHolder> pagingAdapter,
                                     ItemCounter itemCounter) {
        this.pagingAdapter = pagingAdapter;
        this.itemCounter = itemCounter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer keys are checked before delegating, so the inner adapter must not use
        // a view type equal to one of those keys.
        if (headerViews.get(viewType) != null) {
            return CommonViewHolder.createFromView(parent.getContext(), headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return CommonViewHolder.createFromView(parent.getContext(), footerViews.get(viewType));
        }
        return pagingAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap their finished views when created, so only paged rows are
        // bound. With 2 headers, outer position 3 binds inner item 1.
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            pagingAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 paged rows and 1 footer: positions 0 and 1 give types 100000
        // and 100001, positions 2 to 6 map to inner 0 to 4, and position 7 gives footer keyAt(0).
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getPagedCount());
        } else {
            return pagingAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    public int getPagedCount() {
        return pagingAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getPagedCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        setupSpanSizeLookup(pagingAdapter, recyclerView, new SpanSizeResolver() {
            @Override
            public int resolveSpanSize(GridLayoutManager layoutManager,
                                       GridLayoutManager.SpanSizeLookup originLookup,
                                       int position) {
                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                if (footerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                // The grid's earlier lookup receives the inner position; with no earlier lookup
                // each paged row takes one span.
                return originLookup != null ? originLookup.getSpanSize(position - getHeaderCount()) : 1;
            }
        });

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        pagingAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            setFullSpan2(holder);
        }
    }

    public void removeItemById(long id) {
        // The inner adapter must be a ProfileFeedAdapter or this cast throws; removeCell returns
        // the row's index within the inner list.
        int index = ((ProfileFeedAdapter) pagingAdapter).removeCell(id);
        if (index < getItemCount()) {
            // The header offset turns the inner index into the outer position before notifying.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(index + getHeaderCount());
                }
            });

        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        pagingAdapter.onViewDetachedFromWindow(holder);
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Every position past the paged rows counts as a footer, including positions at or beyond
        // getItemCount.
        return position >= getHeaderCount() + getPagedCount();
    }

    public void addHeaderView(View view) {
        // Each header gets key 100000 plus the current header count, so the third header gets
        // 100002.
        headerViews.put(headerViews.size() + 100000, view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public static void setupSpanSizeLookup(final RecyclerView.Adapter adapter,
                                           RecyclerView recyclerView,
                                           final SpanSizeResolver spanSizeResolver) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // Captured before replacement so span sizes for paged rows still come from whatever
            // lookup was set earlier.
            final GridLayoutManager.SpanSizeLookup originLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeResolver.resolveSpanSize(gridManager, originLookup, position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    public static void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    public int setItems(List<T> list) {
        // The list is only counted, not stored; every row is redrawn, and 0 is returned with no
        // refresh when no counter was given.
        int count = 0;
        if (itemCounter != null) {
            count = itemCounter.count(list);
            notifyDataSetChanged();
        }
        return count;
    }

    public interface SpanSizeResolver {

        int resolveSpanSize(GridLayoutManager layoutManager,
                            GridLayoutManager.SpanSizeLookup originLookup,
                            int position);
    }


    public interface ItemCounter<T> {
        int count(List<T> list);
    }

}
