package com.ss.android.i_videoplay.service;

import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;

/**
 * The screen side of a player: the player's listener, given to the player with its container.
 * It holds the controller view laid over the video and is told which player drives it.
 * The members with a default body are the ones a screen may leave out (the chooser's previews
 * do).
 */
public interface PlayerEnvCallback extends IPlayListener {
    void setPlayerController(VideoPlayService controller);

    VideoPlayService getPlayerController();

    void setPlayListener(IPlayListener listener);

    View getControllerView();

    default void toggleController() {
    }

    default void setControllerVisible(boolean visible) {
    }

    default void setBottomPadding(int bottomPadding) {
    }

    default int getBottomPadding() {
        return 0;
    }

    default int getControllerState() {
        return 0;
    }

    default void setControllerState(int state) {
    }

    default void resetController() {
    }

    default int getPlayerType() {
        return 0;
    }

    default void onPlayerAttached() {
    }

    default void seekTo(int position) {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    /**
     * Whether full screen may turn to landscape; controllers that care take it.
     */
    default void setLandscapeAllowed(boolean allowed) {
    }
}
