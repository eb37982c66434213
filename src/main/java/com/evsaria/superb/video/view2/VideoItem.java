/*
 * Contract for a playable feed cell; presenters skip cells in state 3 and resume cells in state 2.
 */
package com.evsaria.superb.video.view2;

import android.view.View;

public interface VideoItem {

    View getItemView();
    void play();
    void pause();
    void release();
    boolean isReady();
    boolean isPlaying2();
    boolean isFullScreen2();
    int getState();
}
