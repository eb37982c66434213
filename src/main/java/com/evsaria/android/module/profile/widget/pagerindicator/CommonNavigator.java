/*
 * Builds a horizontal tab strip from an IndicatorAdapter and drives it from pager events. rebuild
 * creates one title per adapter position, weights each by the adapter's page width and adds the
 * adapter's indicator over the whole frame. The adapter's data-set observer runs rebuild again on
 * every change. The navigator stores the last scroll position and offset, so after each layout it
 * can hand the indicator the new title bounds and replay that state.
 */
package com.evsaria.android.module.profile.widget.pagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evsaria.android.module.profile.widget.pagerindicator.adapter.IndicatorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip a PagerTabIndicator shows: the adapter's titles side by side in the title
 * container, weighted by the adapter's page widths, with the adapter's indicator drawn over them.
 * Pager events select a title and move the indicator.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    /**
     * Keeps the titles that are Views, in the order added; onPageSelected casts each one back to
     * PagerTitle.
     */
    private final List<View> titles = new ArrayList<>();
    private IndicatorAdapter adapter;
    private PagerIndicator indicator;
    /**
     * Kept across rebuild, so the rebuilt titles mark the same page as selected.
     */
    private int selectedIndex;
    /**
     * Last reported scroll state, replayed to the indicator in onLayout.
     */
    private float scrollOffset;
    private int scrollPosition;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    private void rebuild() {
        // Old titles and the old indicator are removed before building, so rebuild can run any
        // number of times; a null adapter leaves the strip empty.
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator instanceof View) {
            removeView((View) indicator);
        }
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitle title = adapter.createTabView(context, i);
            if (title instanceof View) {
                View view = (View) title;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The weight spreads any spare width of the container in proportion to the
                // adapter's page widths.
                lp.weight = adapter.getPageWidth(context, i);
                titleContainer.addView(view, lp);
                titles.add(view);
                // If selectedIndex is past the new count, every title is marked deselected.
                if (i == selectedIndex) {
                    title.onSelected(i, count);
                } else {
                    title.onDeselected(i, count);
                }
            }
        }
        // The indicator is added after the title container, so it draws on top of the titles.
        indicator = adapter.createIndicator(context);
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Titles have positions only after layout, so the indicator gets their bounds here and is
        // placed again at the stored scroll state, with the pixel offset given as 0.
        if (indicator != null) {
            indicator.onTitlesLaidOut(titles);
            indicator.onPageScrolled(scrollPosition, scrollOffset, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        // The stored offset is reset to 0, so the next layout replays the settled page rather than
        // a position partway through a scroll.
        selectedIndex = position;
        scrollPosition = position;
        scrollOffset = 0;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            PagerTitle title = (PagerTitle) titles.get(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
            // A zero-offset scroll follows, so the indicator snaps to the selected title without
            // waiting for another scroll event.
            indicator.onPageScrolled(position, 0, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
