/*
 * Drives a single MediaPlayerWrapper for local playback and relays incoming event codes to one
 * PlayerListener. play records the source and parameters, releases the old player when the path
 * changes, and lazily creates the wrapper with this class's WeakHandler, whose messages reach
 * handleMsg. handleMsg maps codes to listener callbacks and also runs a self-posted progress tick
 * (what 1) that polls position and duration. Control calls and queries are gated on playingInfo
 * and playConfig, so call order decides whether a call reaches the player.
 */
package com.ss.android.m_videoplay.playermanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_videoplay.controller.VideoControllerManager;
import com.ss.android.m_videoplay.listener.PlayerListener;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;

public class LocalMediaPlayerManager implements IMediaPlayerManager,WeakHandler.IHandler{

    private MediaPlayerWrapper player;
    private PlayerListener listener;
    private Context context;
    /**
     * Carries both incoming event codes and the progress ticks (what 1), so removeMessages(1)
     * stops progress reporting without dropping other events.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Last value from message 314 and never reset by play, so it reads the previous video's
     * percent until a new update arrives.
     */
    private int bufferingPercent = 0;
    /**
     * Null before the first play and after unbindPlayingInfo; with playConfig it gates start,
     * resume, pause, seek and the queries through hasPlayingSource.
     */
    private VideoSource playingInfo;
    private VideoSource lastPlayingInfo;
    /**
     * Set by play and never cleared in this class, so it only marks that some play has happened;
     * stop, cancelAllActions, setIsMute and pauseWithoutCallback check just this field.
     */
    private PlayerParams playConfig;
    private PlayerParams lastPlayConfig;

    public LocalMediaPlayerManager(){
        this.context = VideoControllerManager.getAppContext();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isUsePreload() {
        return false;
    }

    @Override
    public void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig) {

    }

    @Override
    public void setVideoPlayControlService(VideoPlayService videoPlayControlService) {

    }

    @Override
    public void setVideoEventReporter(IVideoEventReporter eventReporter) {

    }

    @Override
    public void setIsMute(boolean isMute) {
        // Before the first play the mute request is dropped, not remembered.
        if (playConfig != null) {
            getPlayer().setMuted(isMute);
        }
    }

    /**
     * Double-checked creation synchronized on this; the wrapper is given handler, whose messages
     * reach handleMsg.
     */
    private void ensurePlayer(){
        if(player == null){
            synchronized (this){
                if(player == null) {
                    player = new MediaPlayerWrapper(context, handler);
                }
            }
        }
    }

    @Override
    public void play(VideoSource videoSource, PlayerParams playerParams) {
        Logger.d("MediaPlay_LocalMediaPlayerManager","play called.");
        // A null source or params leaves all state unchanged and releases nothing.
        if (videoSource == null || playerParams == null) {
            return;
        }
        // Must run before playingInfo is overwritten, because the comparison uses the previously
        // bound source.
        stopIfVideoChanged(videoSource);
        playingInfo = videoSource;
        playConfig = playerParams;
        getPlayer().startPlay(videoSource, playerParams);
    }

    private MediaPlayerWrapper getPlayer() {
        ensurePlayer();
        return player;
    }

    /**
     * Releases only when some play has happened and the new path differs from the bound source or,
     * when none is bound, from the last unbound one. Example: A bound, play(B) releases; A bound,
     * play(A) keeps the player and startPlay runs on it again; A unbound, play(B) releases; the
     * very first play releases nothing.
     */
    private void stopIfVideoChanged(VideoSource videoSource) {
        VideoSource compareInfo = playingInfo;
        if ((compareInfo != null && !compareInfo.isSamePath(videoSource))
                || (playingInfo == null && (lastPlayingInfo != null && !lastPlayingInfo.isSamePath(videoSource)))) {
            if (playConfig != null) {
                // Ticks are dropped first so no progress poll reads the player being released.
                handler.removeMessages(1);
                MediaPlayerWrapper player = getPlayer();
                if (player != null) {
                    player.releasePlayer();
                }
            }
        }
    }

    @Override
    public void stop() {
        // Releases but keeps playingInfo and playConfig, so hasPlayingSource stays true and a
        // later start or resume still reaches the wrapper.
        if (playConfig == null) {
            return;
        }
        MediaPlayerWrapper player = getPlayer();
        if (player != null) {
            player.releasePlayer();
        }
    }

    private boolean hasPlayingSource() {
        return playingInfo != null && playConfig != null;
    }

    @Override
    public void start() {
        Logger.d("MediaPlay_LocalMediaPlayerManager","start called");
        if (!hasPlayingSource()) {
            return;
        }
        MediaPlayerWrapper player = getPlayer();
        // Sent only when the wrapper reports it is not playing, so repeated start calls do
        // nothing.
        if (!player.isPlaying()) {
            player.start(true);
        }
    }

    @Override
    public void resume() {
        Logger.d("MediaPlay_LocalMediaPlayerManager","resume called");
        if (!hasPlayingSource()) {
            return;
        }
        MediaPlayerWrapper player = getPlayer();
        if (!player.isPlaying()) {
            player.resume();
        }
    }

    @Override
    public void cancelAllActions(int playSource) {
        Logger.d("MediaPlay_LocalMediaPlayerManager","cancelAllActions called");
        if (playConfig == null) {
            return;
        }
        handler.removeMessages(1);
        getPlayer().cancelAllActions(playSource);
    }

    @Override
    public void pause() {
        Logger.d("MediaPlay_LocalMediaPlayerManager","pause called");
        if (!hasPlayingSource()) {
            return;
        }
        // Ticks restart only through a later start (304), resume (305) or a seek completing while
        // playing (311).
        handler.removeMessages(1);
        getPlayer().pause();
    }

    /**
     * Unlike pause, this works after an unbind. It checks playConfig, which
     * unbindPlayingInfo keeps, and never creates a player.
     */
    @Override
    public void pauseWithoutCallback() {
        Logger.d("MediaPlay_LocalMediaPlayerManager","pauseWithoutCallback called");
        handler.removeMessages(1);
        if (playConfig != null && player != null) {
            player.pauseWithoutCallback();
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when nothing is bound; the progress tick treats a 0 duration as no report.
        if (!hasPlayingSource()) {
            return 0;
        }
        ensurePlayer();
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (!hasPlayingSource()) {
            return 0;
        }
        ensurePlayer();
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        if (!hasPlayingSource()) {
            return;
        }
        // Ticks stop during the seek; case 311 re-posts one if the player is playing when the seek
        // completes.
        handler.removeMessages(1);
        getPlayer().seekTo(position);
    }

    @Override
    public String getCurrentPlayPath() {
        if (hasPlayingSource()) {
            return getPlayer().getPlayingPath();
        }
        return null;
    }

    /**
     * Matches by reference, not by path, so another VideoSource object for the same file does not
     * unbind. playConfig stays, so stop, cancelAllActions and pauseWithoutCallback still act.
     * Calling with null while nothing is bound also matches and sets lastPlayingInfo to null.
     */
    @Override
    public void unbindPlayingInfo(VideoSource videoSource) {
        if (playingInfo == videoSource) {
            lastPlayingInfo = playingInfo;
            lastPlayConfig = playConfig;
            playingInfo = null;
            Logger.d("MediaPlay_LocalMediaPlayerManager","unbindPlayingInfo local video videoId:" + (videoSource != null ? videoSource.getPath() : null));
        }
    }

    @Override
    public int getBufferingPercent() {
        return bufferingPercent;
    }

    @Override
    public boolean isOpPlayer() {
        if (!hasPlayingSource()) {
            return false;
        }
        return getPlayer().hasPlayer();
    }

    /**
     * Each known code forwards its msg.obj payload to the listener when one is set; some also
     * start or stop the progress tick. Unknown codes fall through the switch and are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 301:
                if (listener != null) {
                    listener.onPrepare();
                }
                break;
            case 302:
                if (listener != null) {
                    listener.onPrepareTimeout();
                }
                break;
            case 303:
                if (listener != null) {
                    listener.onPrepared();
                }
                break;
            case 304:
                // Passes msg.obj as the first tick's limitToStart flag and posts that tick at
                // once, ahead of onStart.
                handler.obtainMessage(1, msg.obj).sendToTarget();
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case 305:
                // Resume posts an unflagged tick, so its first report is not limited to the start.
                handler.sendEmptyMessage(1);
                if (listener != null) {
                    listener.onResume();
                }
                break;
            case 306:
                if (listener != null) {
                    listener.onPause((Integer) msg.obj);
                }
                break;
            case 307:
                // Completion ends progress reporting until a later 304, 305 or 311.
                handler.removeMessages(1);
                if (listener != null) {
                    listener.onComplete();
                }
                break;
            case 309:
                String path = "";
                if(msg.obj instanceof String) {
                    path = (String) msg.obj;
                }

                // Ticks stop only when the released path is the bound one. Example: with B bound,
                // a release carrying A's path leaves B's ticks running; an empty or non-String
                // payload never stops them. onRelease is sent either way.
                if (playingInfo != null && !TextUtils.isEmpty(path) && path.equals(playingInfo.getPath())) {
                    Logger.d("MediaPlay_LocalMediaPlayerManager","remove MSG_UPDATE_PROGRESS");
                    handler.removeMessages(1);
                }
                if (listener != null) {
                    listener.onRelease();
                }
                break;
            case 310:
                if (listener != null) {
                    listener.onSeekStart();
                }
                break;
            case 311:
                if (listener != null) {
                    int p = (int) msg.obj;
                    listener.onSeekComplete(p);
                }
                // restart progress updates after a seek while still playing
                if (playConfig != null) {
                    // Reads the field directly instead of getPlayer, so no wrapper is created just
                    // to check playing state.
                    MediaPlayerWrapper player = this.player;
                    if (player != null) {
                        if (player.isPlaying())
                            handler.sendEmptyMessage(1);
                    }
                }
                break;
            case 312:
                if (listener != null) {
                    listener.onLoopPlay();
                }
                break;
            case 313:
                if (listener != null) {
                    int[] args = (int[]) msg.obj;
                    listener.onError(args[0], args[1]);
                }
                break;
            case 314:
                // Stored even with no listener, so getBufferingPercent stays current.
                bufferingPercent = (int) msg.obj;
                if (listener != null) {
                    listener.onBufferingUpdate(bufferingPercent);
                }
                break;
            case 1:
                // progress tick, re-posted every 500ms
                boolean limitToStart = msg.obj != null ? (boolean) msg.obj : false;
                // After unbind both reads return 0, so the chain keeps re-posting but reports
                // nothing until a source is bound again.
                int currentPosition = getCurrentPosition();
                int duration = getDuration();
                if (duration > 0 && listener != null) {
                    // when flagged, only report within the first 500ms of playback
                    if (!limitToStart || currentPosition < 500) {
                        listener.onPlayingUpdate(currentPosition, duration);
                    }
                }
                // The re-posted tick has no obj, so the flag covers one tick only. Example: a
                // flagged tick at 800 ms is skipped, and the next tick at about 1300 ms reports.
                // Each 304 or 305 adds another tick chain until pause, seek, cancel, completion, a
                // video change or a matching release removes them.
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 500);
                break;
            case 315:
                if (listener != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    // Values come from the bundle, not from polling, and are reported even when
                    // duration is 0.
                    int position = bundle.getInt("position");
                    int duration2 = bundle.getInt("duration");
                    listener.onPlayingUpdate(position, duration2);
                }
                break;
            case 316:
                if (listener != null) {
                    int[] args = (int[]) msg.obj;
                    listener.onInfo(args[0], args[1]);
                }
                break;
            case 317:
                if (listener != null) {
                    listener.onRetry((String) msg.obj);
                }
                break;
            case 318:
                if (listener != null) {
                    listener.onCancelDone();
                }
                break;
            case 319:
                if (listener != null) {
                    listener.onRestoreView();
                }
                break;
        }
    }
}
