/*
 * Declares the operations a caller uses to drive one video player: inject a listener and
 * collaborators, bind a source with play, control playback, and query duration, position,
 * buffering and path. In the local implementation, the other control calls are ignored until a
 * first play, and the queries answer 0, false or null.
 */
package com.ss.android.m_videoplay.playermanager;

import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_videoplay.listener.PlayerListener;

public interface IMediaPlayerManager {
    public void setListener(PlayerListener listener);

    public boolean isUsePreload();

    public void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig);

    public void setVideoEventReporter(IVideoEventReporter eventReporter);

    public void setVideoPlayControlService(VideoPlayService service);

    public void setIsMute(boolean isMute);

    public void play(VideoSource videoSource, PlayerParams playConfig);

    public void stop();

    public void start();

    public void resume();

    public void cancelAllActions(int playSource);

    public void pause();

    public void pauseWithoutCallback();

    public int getDuration();

    public int getCurrentPosition();

    public void seekTo(int position);

    public String getCurrentPlayPath();

    /**
     * Detaches the given source if it is the bound one; in the local implementation the player
     * itself keeps running.
     */
    public void unbindPlayingInfo(VideoSource videoSource);

    public int getBufferingPercent();

    public boolean isOpPlayer();
}
