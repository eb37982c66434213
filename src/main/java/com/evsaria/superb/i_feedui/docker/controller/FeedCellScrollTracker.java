/*
 * Controller for scroll tracking: listeners register through onTagChanged and leave through
 * removeScrollListener, and getVisibleCount returns a count.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.support.v7.widget.RecyclerView;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellScrollTracker extends Controller {

    interface ScrollListener {
        /**
         * These take the same arguments as RecyclerView.OnScrollListener's onScrolled and
         * onScrollStateChanged.
         */
        void onScrolled2(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged2(RecyclerView recyclerView, int newState);
    }

    void onTagChanged(ScrollListener listener);

    void removeScrollListener(ScrollListener scrollListener);

    int getVisibleCount();
}
