/*
 * Callbacks a header receives from CommonRefreshLayout: one for each state set, plus position
 * updates during drags and animations.
 */
package com.evsaria.android.uikit.widget.refreshlayout;

/**
 *  Refresh header interface
 *
 */
public interface RefreshHeader {

    void onReset();

    void onPull();

    void onLoading();

    void onComplete();

    void onPositionChanged(float currentOffset, float previousOffset,float threshold, boolean isBeingDragged, State state);

}
