package com.evsaria.android.module.profile.widget.pagerindicator;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected tab of a pager tab strip. It is given the laid-out title views and
 * follows the pager's scroll between them.
 */
public interface PagerIndicator {
    void onTitlesLaidOut(List<View> titles);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
