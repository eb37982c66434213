/*
 * Collects the holders of the rows a linear-laid-out RecyclerView currently shows. For comment
 * holders it either starts their stay timers or reads their stay durations and passes each to a
 * callback.
 */
package com.evsaria.android.detail.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evsaria.android.detail.viewholder.CommentViewHolder2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewHolderHelper {

    public interface ItemVisibleCallback {
        void onVisibleHolder(long time, RecyclerView.ViewHolder holder);
    }

    public static void notifyVisibleHolders(RecyclerView recyclerView, boolean isDestroy,
                                            ItemVisibleCallback itemVisibleCallback) {
        List<RecyclerView.ViewHolder> visibleHolders = getVisibleHolders(recyclerView);
        if (!visibleHolders.isEmpty()) {
            for (RecyclerView.ViewHolder holder : visibleHolders) {
                if (holder instanceof CommentViewHolder2) {
                    // A true isDestroy starts the timer and reports nothing, while false reads the
                    // duration. Holders of other types, and null entries, fail the instanceof test
                    // and are skipped.
                    if (isDestroy) {
                        ((CommentViewHolder2) holder).startStayTimer();
                    } else {
                        long time = ((CommentViewHolder2) holder).getStayDuration();
                        // With a null callback the durations are still read but go nowhere.
                        if (null != itemVisibleCallback) {
                            itemVisibleCallback.onVisibleHolder(time, holder);
                        }
                    }
                }
            }
        }
    }

    public static List<RecyclerView.ViewHolder> getVisibleHolders(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        List<RecyclerView.ViewHolder> holders = Collections.emptyList();
        // Any other layout manager yields the immutable empty list, which callers must not add to.
        if (layoutManager instanceof LinearLayoutManager) {
            int start = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int end = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            holders = new ArrayList<>();
            // Positions are inclusive: first 2 and last 4 give three entries. An entry is null
            // where no holder is bound at that position.
            while (start <= end) {
                holders.add(recyclerView.findViewHolderForAdapterPosition(start));
                start++;
            }
        }
        return holders;
    }
}
