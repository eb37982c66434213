/*
 * Supplies a visible Rect and receives attach, detach, resume and pause calls.
 */
package com.evsaria.superb.feedui.docker.part.callback;

import android.graphics.Rect;

public interface VisibleRectProvider {
    Rect getVisibleRect();
    void onAttach();
    void onDetach();
    void onResume();
    void onPause();
}
