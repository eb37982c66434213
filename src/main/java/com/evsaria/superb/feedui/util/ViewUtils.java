/*
 * Measures views in window coordinates and collects the RecyclerView holders now on screen.
 */
package com.evsaria.superb.feedui.util;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUtils {

    /**
     * Returns one Rect per child in child order, so index i of the result matches getChildAt(i). A
     * null group gives null, not an empty list.
     */
    public static List<Rect> getChildBounds(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        List<Rect> bounds = new ArrayList<>(viewGroup.getChildCount());
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            bounds.add(getViewBounds(viewGroup.getChildAt(i)));
        }
        return bounds;
    }

    /**
     * Combines the measured size with the window location: a view at (10, 200) measured 100 by 50
     * gives Rect(10, 200, 110, 250).
     */
    public static Rect getViewBounds(View view) {
        if (view == null) {
            return null;
        }

        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        int[] out = new int[2];
        view.getLocationInWindow(out);
        return new Rect(out[0], out[1], out[0] + width, out[1] + height);
    }

    /**
     * Only a LinearLayoutManager or a subclass yields results, and any other layout manager gives
     * an empty list. Entries can be null, since findViewHolderForAdapterPosition returns null for
     * a position with no laid-out holder.
     */
    public static List<RecyclerView.ViewHolder> getVisibleViewHolders(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            List<RecyclerView.ViewHolder> viewHolders = new ArrayList<>();
            for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                viewHolders.add(viewHolder);
            }
            return viewHolders;
        }
        return Collections.emptyList();
    }
}
