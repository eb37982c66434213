package com.ss.android.i_videoplay.service;

import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;

/**
 * The screen side of a player: the player's listener, given to the player with its container.
 * It holds the controller view laid over the video and is told which player drives it.
 */
public interface PlayerEnvCallback extends IPlayListener {
    void setPlayerController(VideoPlayService controller);

    VideoPlayService getPlayerController();

    void setPlayListener(IPlayListener listener);

    View getControllerView();

    void toggleController();

    void setControllerVisible(boolean visible);

    void setBottomPadding(int bottomPadding);

    int getBottomPadding();

    /**
     * Whether full screen may turn to landscape; controllers that care take it.
     */
    default void setLandscapeAllowed(boolean allowed) {
    }
}
