/*
 * Interface of the one player the app shares, found under the player module's service key;
 * VideoControllerManager.getService hands out a single engine-backed instance. A screen calls
 * setUpEnv with its container before playing and cleanEnv with its own Context when it goes away;
 * isEnvSetUp and unbind take that Context too. The reporter, config and helper setters plug in the
 * app's statistics, settings and URL parameters.
 */
package com.ss.android.i_videoplay.service;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.callback.IVideoHelperListener;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.evsaria.ies.sm.service.ServiceDeclaration;

/**
 * The one shared player: a screen sets up its environment (container and controller), plays
 * sources in it, and cleans it when it goes away.
 */
@ServiceDeclaration(key = "com.ss.android.m_videoplay.VideoPlayModule", module = "com.ss.android.m_videoplay")
public interface VideoPlayService {
    /**
     * The PlayerOption decides round corners and whether the player shows and toggles the cover.
     * The callback is both the player's listener and the holder of the controller view.
     */
    void setUpEnv(Context context, FrameLayout rootView, PlayerEnvCallback playerEnvCallback, PlayerOption playerOption);

    boolean isEnvSetUp(Context context);

    void cleanEnv(Context context);

    void setVideoEventReporter(IVideoEventReporter videoEventReporter);

    void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig);

    void setVideoHelperListener(IVideoHelperListener videoHelperListener);

    void play(VideoSource videoSource, PlayerParams playerParams);

    void replay();

    void resume();

    void pause();

    void stopVideo();

    void unbind(Context context);

    void restoreStatus();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int position);

    int getBufferPercent();

    boolean isPlaying();

    boolean isComplete();

    boolean isStarted();

    void enterFullScreen();

    void exitFullScreen();

    boolean isFullScreen();

    boolean onBackPressed();

    void syncPosition();

    void enableSyncPosition(boolean enable);

    boolean hasBind(Object tag);

    void setActiveRegion(Rect rect);

    Rect getActiveRect();

    void adjustVideoContainerLoc(int gravity, int leftMargin, int topMargin);

    void adjustVideoSize(int width, int height, int bitrate, int frameRate);

    void setPinnedView(View view);

    void removePinnedView();

    View getContainerView();

    IPlayListener getPlayListener();

    void updatePlayingConfig(View targetHolder, IPlayListener iPlayListener, PlayerEnvCallback controllerCallback);

    /**
     * Takes a new PlayerOption after setUpEnv, for example moving from the feed's round-cornered
     * option to a comment-style one that leaves the cover to the screen.
     */
    void updateSurfaceViewOption(PlayerOption playerOption);

    void setIsMute(boolean isMute);
}
