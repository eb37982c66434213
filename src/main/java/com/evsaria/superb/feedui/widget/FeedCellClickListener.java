/*
 * Cell click listener built on ThrottledClickListener: a click reaches the base class only when
 * isIntervalElapsed holds and ForbidTouchHandler.canShowCell returns false for the cell, and
 * onThrottledClick then runs doClick, which calls the empty onCellClick hook that subclasses
 * override.
 */
package com.evsaria.superb.feedui.widget;

import android.view.View;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;

public abstract class FeedCellClickListener extends ThrottledClickListener {

    private AbsFeedCell cell;

    public FeedCellClickListener(AbsFeedCell cell, long intervalMillis) {
        super(intervalMillis);
        this.cell = cell;
    }

    public FeedCellClickListener(AbsFeedCell cell) {
        // Uses a default interval of 300 milliseconds.
        this(cell, 300);
    }

    @Override
    public void onClick(View v) {
        if (isIntervalElapsed()
                && !ForbidTouchHandler.INSTANCE.canShowCell(v != null ? v.getContext() : null, cell)) {
            super.onClick(v);
        }
    }

    @Override
    public void onThrottledClick(View v) {
        doClick(v);
    }

    public void doClick(View v) {
        onCellClick(v);
    }

    public void onCellClick(View v) {
    }
}
