/*
 * Drives video playback on top of an SDK media player manager, turning play, replay, unbind and
 * cleanup requests into manager calls and turning player callbacks into reporter events, listener
 * calls and recorder traces. State is shared with the base controller: controllerState and
 * currentState, the current and pending video and params pairs, and flags such as binded,
 * mStarted, mComplete and playAfterCancel. A switch to a different video while something is still
 * active goes through cancelAllActions; the new video is started only later, in onCancelDone, once
 * playAfterCancel is set. Engine log events arrive through a listener registered at construction
 * and go to the helper listener and the log recorder.
 */
package com.ss.android.m_ttvideoplay.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.m_ttvideoplay.manager.SdkMediaPlayerManager;
import com.ss.android.m_videoplay.controller.BaseVideoPlayController;
import com.ss.android.m_videoplay.videolog.VideoLogRecorder;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.log.b;
import com.evsaria.common.utility.Logger;

import org.json.JSONArray;

public class SdkVideoPlayController extends BaseVideoPlayController {
    private static final String TAG = "MediaPlay_SdkVideoPlayController";
    /**
     * Set true by the first onPlay after a start. It is cleared by cleanup, restoreStatus, replay
     * and onCancelDone, so that it decides whether onPlay calls onStart or onResume.
     */
    private boolean binded = false;
    // Forwards the engine's pending log events to the helper listener and the recorder.
    private b videoEventListener = new b() {
        @Override
        public void a() {
            // The same popped array goes first to the helper listener, when one is set, and then
            // to the recorder.
            JSONArray eventArray = VideoEventManager.instance.popAllEvents();
            if (videoHelperListener != null) {
                videoHelperListener.recordSDKVideoLog(context, eventArray);
            }
            VideoLogRecorder.RECORDER.addEvent(eventArray);
        }
    };

    public SdkVideoPlayController() {
        super(new SdkMediaPlayerManager());
        // Registered in the constructor, so engine log events reach this controller from the
        // moment it exists.
        VideoEventManager.instance.setListener(videoEventListener);
    }

    @Override
    protected void doCleanEnv() {
        Logger.e(TAG, "doCleanEnv called .do cleanEnv.");
        super.doCleanEnv();

        if (mTextureView != null) {
            mTextureView.setVisibility(View.GONE);
            mTextureView.setActive(false);
        }
        if (rootView != null) {
            Logger.d(TAG, "remove surface container 3");
            rootView.removeView(surfaceViewContainer);
        }
        if (currentState == 105) {
            exitFullScreen();
        }
        // This must run before newPlayingConfig is set to null a few lines below, or the release
        // callback would be lost.
        if (newPlayingConfig != null && newPlayingConfig.getListener() != null) {
            newPlayingConfig.getListener().onVideoRelease();
        }

        // The pause and unbind use the current playingInfo before the pending fields and views are
        // cleared.
        pauseNoCallback();
        mediaPlayerManager.unbindPlayingInfo(playingInfo);
        newPlayingInfo = null;
        newPlayingConfig = null;
        context = null;
        rootView = null;
        coverView = null;
        surfaceViewContainer = null;
        mTextureView = null;
        mStarted = false;
        binded = false;
    }

    @Override
    public void setUpEnv(Context context, FrameLayout viewContainer, PlayerEnvCallback playerEnvCallback, PlayerOption playerOption) {
        super.setUpEnv(context, viewContainer, playerEnvCallback, playerOption);
        VideoLogRecorder.RECORDER.setPlayerVersion("2.8.1.67");
        VideoLogRecorder.RECORDER.setEngineVersion("1.8.1.13");
    }

    @Override
    public void restoreStatus() {
        Logger.e(TAG, "restoreStatus called .");
        if (currentState == 105) {
            exitFullScreen();
        }
        String operation = "";
        if (isBinded()) {
            Logger.d(TAG, "pause called. controllerState:" + controllerState);
            // Only a playing controller (state 2) with a valid surface is moved to pausing (state
            // 3) and has its manager actions cancelled. Otherwise, if state is 4 and playback did
            // not complete, the play-over event is sent instead.
            if (controllerState == 2 && surfaceValid) {
                controllerState = 3;
                Logger.d(TAG, "9 controllerState = STAT_ENV_PAUSING");
                // Audio focus is abandoned here only when the current config is muted.
                if (playingConfig.isMuted()) {
                    abandonAudioFocus();
                }
                Logger.d(TAG, "cancelAllActions 2");
                mediaPlayerManager.cancelAllActions(0);
                operation = "cancel";
            } else if (!mComplete && controllerState == 4) {
                onPlayOverEvent();
                operation = "over";
            }
        }
        mediaPlayerManager.unbindPlayingInfo(playingInfo);
        newPlayingInfo = null;
        newPlayingConfig = null;
        mStarted = false;
        binded = false;
        VideoLogRecorder.RECORDER.addTrace("restoreStatus " + operation);
    }

    @Override
    public void unbind(Context context) {
        // Calls made from a context other than the one the environment was set up for are ignored.
        // Otherwise the base unbind runs, then restoreStatus.
        if (!isEnvSetUp(context)) {
            Logger.e(TAG, "unbind called wrong context, just return.");
            return;
        }
        super.unbind(context);
        Logger.e(TAG, "unbind called .do unbind.");
        restoreStatus();
    }

    @Override
    public void setVideoEventReporter(IVideoEventReporter videoEventReporter) {
        super.setVideoEventReporter(videoEventReporter);
        mediaPlayerManager.setVideoEventReporter(videoEventReporter);
    }

    @Override
    public void play(VideoSource videoSource, PlayerParams params) {
        // Returns without effect if there is no source, no params or no set-up context.
        if (null == videoSource || null == params || null == context) {
            return;
        }
        String currentContextName = context.getClass().getSimpleName();
        Logger.d(TAG, "current context name:" + currentContextName);
        String newContextName = params.getCacheKey();
        Logger.d(TAG, "newContextName context name:" + newContextName);
        // The request is accepted only when the params cache key equals the simple class name of
        // the current context. For example, a context of class MainActivity needs the cache key
        // "MainActivity".
        if (!currentContextName.equals(newContextName)) {
            Logger.d(TAG, "wrong context return:" + currentContextName);
            return;
        }

        super.play(videoSource, params);
        mStarted = false;
        newPlayingInfo = videoSource;
        newPlayingConfig = params;
        // The recorder is given both the old pair (playingInfo, playingConfig) and the new pair
        // before the old one is overwritten below.
        VideoLogRecorder.RECORDER.startRecord(playingInfo, playingConfig, newPlayingInfo, newPlayingConfig);

        String operation = "";
        // Which branch runs: a first play, or the same path, starts at once. A different path when
        // released (state 6) also starts at once. If the surface is invalid, the view is restored
        // and then play starts. When completed (state 5), onCancelDone is called directly. In any
        // other case cancelAllActions(2) runs, and play waits for onCancelDone.
        if (playingInfo == null || playingInfo.isSamePath(newPlayingInfo)) {
            playingInfo = newPlayingInfo;
            playingConfig = newPlayingConfig;
            Logger.d(TAG, "doPlay 1");
            doPlay();
            operation = "start or same";
        } else {
            Logger.d(TAG, "12 controllerState :" + controllerState);
            if (controllerState == 6) {
                playingInfo = newPlayingInfo;
                playingConfig = newPlayingConfig;
                Logger.d(TAG, "doPlay 3");
                doPlay();
                operation = "diff video";
            } else {
                if (currentState == 105) {
                    exitFullScreen();
                }
                if (!surfaceValid) {
                    restoreView();
                    playingInfo = newPlayingInfo;
                    playingConfig = newPlayingConfig;
                    Logger.d(TAG, "doPlay 2");
                    operation = "surface not valid";
                    doPlay();
                } else {
                    if (controllerState == 5) {
                        onRestoreView();
                        // playAfterCancel makes onCancelDone promote the pending video and call
                        // doPlay, instead of marking the controller released.
                        playAfterCancel = true;
                        operation = "complete state";
                        onCancelDone();
                    } else {
                        Logger.d(TAG, "cancelAllActions 1");
                        playAfterCancel = true;
                        operation = "need cancel first";
                        mediaPlayerManager.cancelAllActions(2);
                    }
                }
            }
        }
        VideoLogRecorder.RECORDER.addTrace("play " + operation);
    }

    @Override
    public void replay() {
        Logger.d(TAG, "replay called");
        controllerState = 2;
        binded = false;
        mediaPlayerManager.start();
        setContainerVisibility(View.VISIBLE);
        VideoLogRecorder.RECORDER.addTrace("replay");
        IPlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onReplay();
        }
    }

    @Override
    public void onCancelDone() {
        Logger.d(TAG, "onCancelDone called.");
        super.onCancelDone();
        binded = false;
        Logger.d(TAG, "playAfterCancel:" + playAfterCancel + "  newPlayingConfig:" + newPlayingConfig);
        mediaPlayerManager.unbindPlayingInfo(playingInfo);
        if (playAfterCancel && newPlayingConfig != null) {
            playingConfig = newPlayingConfig;
            playingInfo = newPlayingInfo;
            Logger.d(TAG, "doPlay 4");
            doPlay();
            // The flag is reset after doPlay, so a later cancel with no new play request ends in
            // the released state.
            playAfterCancel = false;
        } else {
            controllerState = 6;
            Logger.d(TAG, "1 controllerState = STAT_ENV_RELEASED");
        }
    }

    @Override
    public void onPlay() {
        VideoLogRecorder.RECORDER.addTrace("onPlay");
        if (!binded) {
            onStart();
            binded = true;
        } else {
            onResume();
        }
    }

    @Override
    public void onPrepare() {
        Logger.d(TAG, "onPrepare() called.");
        if (isBinded()) {
            super.onPrepare();
            controllerState = 2;
            String path = getCurrentPlayPath();
            if (videoEventReporter != null) {
                // The reporter receives the flag's value from before it is set. It sees false on
                // the first prepare after a start or completion and true after that, until
                // onComplete clears it.
                videoEventReporter.onPrepareEvent(context, path, playingConfig, isOpPlayer(), hasSendPlayEventInPrepare, false, mIsAutoPlay);
            }
            if (!hasSendPlayEventInPrepare) {
                hasSendPlayEventInPrepare = true;
            }
            IPlayListener listener = getPlayListener();
            if (listener != null) {
                listener.onVideoPrepare();
            }
            mComplete = false;
        }
    }


    @Override
    public void onStart() {
        Logger.d(TAG, "onStart() called.");
        mStarted = true;
        controllerState = 2;
        Logger.d(TAG, "2 controllerState = STAT_ENV_PLAYING");
        VideoLogRecorder.RECORDER.addTrace("onStart");
        if (mSurfaceViewOption != null && mSurfaceViewOption.shouldToggleCover()) {
            if (coverView != null) {
                Logger.e(TAG, "mCoverView.setVisibility(View.INVISIBLE) 1");
                coverView.setVisibility(View.INVISIBLE);
            }
        }
        setKeepScreenOn(true);
        // Milliseconds since mPlayTime; for example, if mPlayTime is 1500 ms in the past, 1500 is
        // reported.
        long playDuration = System.currentTimeMillis() - mPlayTime;
        if (videoEventReporter != null && playingInfo != null) {
            videoEventReporter.onStartEvent(context, onPrepareCalled, mComplete, playingConfig, playDuration, getCurrentPlayPath(), mediaPlayerManager.isUsePreload(), playingInfo.getReportInfo());
        }
        // onPrepareCalled and mComplete are reset only after the reporter has read them, so the
        // start event describes the state before this start.
        onPrepareCalled = false;
        mComplete = false;
        sendVideoPlayEvent(false);
        IPlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onStartPlay() {
        if (isBinded()) {
            long playDuration = System.currentTimeMillis() - mPlayTime;
            if (videoEventReporter != null) {
                videoEventReporter.onStartPlayEvent(playDuration, mComplete);
            }
            VideoLogRecorder.RECORDER.addTrace("onStartPlay");
        }

    }

    @Override
    public void onInfo(int what, int extra) {
        Logger.d(TAG, "onInfo() called. what:" + what + "  extra:" + extra);
        if (isBinded()) {
        }
        if (videoEventReporter != null) {
            videoEventReporter.onInfoEvent(context, what, extra, false, false);
        }
        IPlayListener listener = getPlayListener();
        // 701 and 702 are MediaPlayer's buffering start and end codes.
        if (701 == what) {
            if (listener != null) {
                listener.onInfoBufferingStart();
            }

        } else if (702 == what) {
            // The sign of extra decides the buffering-end result: for example, extra 0 gives true
            // and extra -1 gives false.
            if (extra >= 0) {
                if (listener != null) {
                    listener.onInfoBufferingEnd(true);
                }
            } else {
                if (listener != null) {
                    listener.onInfoBufferingEnd(false);
                }
            }
        } else if (android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            // Rendering has begun, so the accumulated play duration starts again from zero.
            mPlayDuration = 0;
            // Rendering can start after a cancel already released the controller. Focus is dropped
            // and the engine paused so that the video does not keep playing.
            if(controllerState == 6){
                Logger.d(TAG,"canceled but still playing,so cancel again!!!");
                abandonAudioFocus();
                mediaPlayerManager.pauseWithoutCallback();
            }
        }
        VideoLogRecorder.RECORDER.addTrace("onInfo what:" + what + " extra:" + extra);
    }

    @Override
    public void onLoopPlay() {
        Logger.d(TAG, "onLoopPlay() called.");
        if (isBinded()) {
            controllerState = 2;
            Logger.d(TAG, "7 controllerState = STAT_ENV_PLAYING");
            if (coverView != null) {
                coverView.setVisibility(View.INVISIBLE);
                Logger.e(TAG, "mCoverView.setVisibility(View.INVISIBLE) 2");
            }
            VideoLogRecorder.RECORDER.addTrace("onLoopPlay");
            IPlayListener listener = getPlayListener();
            if (listener != null) {
                listener.onLoopPlay();
            }
        }
    }

    @Override
    public void onComplete() {
        Logger.d(TAG, "onComplete() called.");
        controllerState = 5;
        Logger.d(TAG, "4 controllerState = STAT_ENV_COMPLETED");
        setKeepScreenOn(false);
        if (videoEventReporter != null) {
            // mPlayDuration is reported before it is zeroed. Clearing hasSendPlayEventInPrepare
            // lets the next prepare report a first play again.
            videoEventReporter.onCompleteEvent(context, playingInfo, playingConfig, mPlayDuration, mIsAutoPlay);
        }
        mPlayDuration = 0;
        mComplete = true;
        hasSendPlayEventInPrepare = false;
        mStarted = false;
        setContainerVisibility(View.INVISIBLE);
        VideoLogRecorder.RECORDER.addTrace("onComplete");
        IPlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        Logger.d(TAG, "onError() called.what:" + what + "  extra:" + extra);
        mComplete = false;
        if (videoEventReporter != null && playingInfo != null) {
            // The reporter returns the updated sent-error flag, which is stored and passed back on
            // the next error.
            mHasSentErrorLog = videoEventReporter.onErrorEvent(context, what, extra, playingConfig, getCurrentPlayPath(), mHasSentErrorLog, false, false, playingInfo.getReportInfo());
        }
        VideoLogRecorder.RECORDER.addTrace("onError what:" + what + " extra:" + extra);
        return false;
    }

    @Override
    public void onRetry(String method) {

    }


    @Override
    public void onRelease() {
        Logger.d(TAG, "onRelease() called.");
        // A release while already released (state 6) returns early, so the reporter and listener
        // hear about each release only once.
        if (controllerState == 6) {
            return;
        }
        mStarted = false;
        if (videoEventReporter != null && context != null) {
            videoEventReporter.onReleaseEvent(context.getApplicationContext(), mComplete);
        }
        controllerState = 6;
        Logger.d(TAG, "5 controllerState = STAT_ENV_RELEASED");
        IPlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onVideoRelease();
        }
        // The cover is shown again when there is no surface option or the option asks to toggle
        // the cover.
        if (mSurfaceViewOption == null || mSurfaceViewOption.shouldToggleCover()) {
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
        setKeepScreenOn(false);
        // The play-over event and the position reset happen only while a video is bound.
        if (isBinded()) {
            onPlayOverEvent();
            mPlayDuration = 0;
            mPlayPosition = 0;
            VideoLogRecorder.RECORDER.addTrace("onRelease");
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onPrepareTimeout() {

    }
}
