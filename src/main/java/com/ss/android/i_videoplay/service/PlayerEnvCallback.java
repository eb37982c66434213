package com.ss.android.i_videoplay.service;

import com.ss.android.i_videoplay.callback.IPlayListener;

/**
 * The screen side of a player: the player's listener, given to the player with its container.
 */
public interface PlayerEnvCallback extends IPlayListener {
}
