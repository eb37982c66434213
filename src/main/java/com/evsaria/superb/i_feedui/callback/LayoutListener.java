/*
 * Adds reports of layout bounds and elevation to the StateListener enable and reset callback.
 */
package com.evsaria.superb.i_feedui.callback;

public interface LayoutListener extends FeedCallbacks.StateListener {
     void onLayoutChanged(int left, int top, int right, int bottom, int elevation);

}
