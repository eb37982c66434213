package com.evsaria.android.module.profile.widget.pagerindicator;

/**
 * One tab title of a pager tab strip. The navigator tells each title when its page becomes the
 * selected one and when it stops being so.
 */
public interface PagerTitle {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
