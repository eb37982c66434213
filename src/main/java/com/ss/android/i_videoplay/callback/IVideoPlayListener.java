package com.ss.android.i_videoplay.callback;

/**
 * Told each time the shared player is asked to play or resume.
 */
public interface IVideoPlayListener {
    void onVideoPlay();
}
