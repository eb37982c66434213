/*
 * Adds a visibility callback, carrying a rect, to the VideoItem contract.
 */
package com.evsaria.superb.video.view2;

import android.graphics.Rect;

public interface VisibleVideo extends VideoItem{

    void onVisibilityChanged(Rect rect, boolean visibile);
}
