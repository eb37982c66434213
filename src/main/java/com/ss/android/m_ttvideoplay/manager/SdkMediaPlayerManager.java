/*
 * Drives a d_2 engine behind the IMediaPlayerManager interface and turns its reports into
 * PlayerListener calls. play() builds the engine when none exists and picks its mode from the play
 * config. It feeds the engine a local path, a preloaded item from VideoPreloadServiceImpl, or a
 * freshly built e_2, then attaches the surface and calls b(). The methods taking a d_2 receive
 * reports because play() registers this instance with a(this); they update playing,
 * cancelCondition and bufferingPercent. A self-reposting MSG_UPDATE_PROGRESS loop on the
 * WeakHandler reports position every 500 ms. Callers must use play() first, since the control
 * methods do nothing without play info and an engine.
 */
package com.ss.android.m_ttvideoplay.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_ttvideoplay.R;
import com.ss.android.m_ttvideoplay.preload.VideoPreloadServiceImpl;
import com.ss.android.m_videoplay.controller.VideoControllerManager;
import com.ss.android.m_videoplay.controller.VideoUrlBuilder;
import com.ss.android.m_videoplay.listener.PlayerListener;
import com.ss.android.m_videoplay.playermanager.IMediaPlayerManager;
import com.ss.android.m_videoplay.videolog.VideoLogRecorder;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.a_2;
import com.ss.ttvideoengine.c_2;
import com.ss.ttvideoengine.d_2;
import com.ss.ttvideoengine.e_2;
import com.ss.ttvideoengine.g;
import com.ss.ttvideoengine.i;
import com.ss.ttvideoengine.e.a;
import com.ss.ttvideoengine.e.c;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMediaPlayerManager implements IMediaPlayerManager, c_2, g, WeakHandler.IHandler {

    private final static String TAG = "MediaPlay_SdkMediaPlayerManager";
    /**
     * The only message code handleMsg handles; each time it is handled it reposts itself 500 ms
     * later, so the loop stops only when removeMessages is called.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Null until play() creates it, and null again after releaseEngineIfChanged or the releasing
     * branches of cancelAllActions; most public methods do nothing while it is null.
     */
    private d_2 mediaEngine;
    private PlayerListener playerListener;
    private VideoPlayService controlService;
    /**
     * Built with this instance as its handler, so MSG_UPDATE_PROGRESS messages arrive in
     * handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);
    private Context context = VideoControllerManager.getAppContext();
    // current video and its player params, set by play()
    private VideoSource currentPlayInfo;
    private PlayerParams currentPlayOptions;
    private IVideoEventReporter eventReporter;
    /**
     * Stays -1 until play() looks up a preload task for a remote source, and is not reset for a
     * local source; cancel and completion always pass the last value to releaseFileCite.
     */
    private long taskHandle = -1;

    // when call unbindPlayingInfo(), the current playing info will be backup to the two fields.
    private VideoSource cachedPlayInfo;
    private PlayerParams cachedPlayOptions;

    /**
     * Last percent received in c(d_2, int); it carries over from one video to the next.
     */
    private int bufferingPercent;

    private IVideoPlayConfig playConfig;
    /**
     * Set only when play() creates an engine for a remote source; true when a preloaded item was
     * used.
     */
    private boolean usePreload;

    /**
     * Lets the first load state 1 after unbindPlayingInfo report -1 instead of 0 as the second
     * onInfo argument.
     */
    private boolean loadStarted;
    /**
     * True only after playback state 1, and false after playback states 0, 2 and 3 and load states
     * 2 and 3; the seek callback uses it to decide whether to restart the progress loop.
     */
    private boolean playing;

    /**
     * Registered only on engines built for remote sources.
     */
    private i engineListener = new i() {
        @Override
        public void a(a error, String s) {
            if (TextUtils.isEmpty(s)) {
            }
        }
    };

    public SdkMediaPlayerManager() {
        c.a(1, 1);
    }

    // pending cancel condition, 100 means none
    private int cancelCondition = 100;

    /**
     * a(int) calls restoreStatus on this service without a null check, so it has to be set before
     * the engine reports one of the codes handled there.
     */
    @Override
    public void setVideoPlayControlService(VideoPlayService controlService) {
        this.controlService = controlService;
    }

    @Override
    public void setVideoEventReporter(IVideoEventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    @Override
    public void setListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Returns silently on null arguments. An engine is built only when none exists, so replaying
     * the same path reuses the running engine and only re-attaches the surface and calls b().
     */
    @Override
    public void play(VideoSource videoSource, PlayerParams playerParams) {
        Logger.d(TAG, "play called.");
        if (videoSource == null || playerParams == null) {
            return;
        }

        // Text for the trace log; it stays empty when an existing engine is reused.
        String path = "";

        // Must run before currentPlayInfo is overwritten, because the comparison relies on the
        // previous currentPlayInfo or cachedPlayInfo.
        releaseEngineIfChanged(videoSource);

        currentPlayInfo = videoSource;
        currentPlayOptions = playerParams;

        if (mediaEngine == null) {
            boolean ttplayerOn = true;

            if (playConfig != null && !playConfig.isEnableTTplayer()) {
                ttplayerOn = false;
            }

            boolean playerIp = true;

            if (playConfig != null && !playConfig.isEnableTTplayerIP()) {
                playerIp = false;
            }

            Logger.d(TAG, "play ttplayerOn:" + ttplayerOn + "  playerIp:" + playerIp);

            // A null config gives 1; TTplayer enabled with IP enabled gives 1; TTplayer enabled
            // with IP disabled gives 0; TTplayer disabled gives 2 whatever the IP flag says. For
            // example, isEnableTTplayer false and isEnableTTplayerIP true gives 2.
            int avSwitchStatus = 1;
            if (ttplayerOn) {
                if (playerIp) {
                    avSwitchStatus = 1;
                } else {
                    avSwitchStatus = 0;
                }
            } else {
                avSwitchStatus = 2;
            }
            path = Integer.toString(avSwitchStatus);
            mediaEngine = new d_2(context.getApplicationContext(), avSwitchStatus);
            mediaEngine.a(this);

            // The hardware-accelerated branch plays the path directly at High. It does no preload
            // lookup, leaves taskHandle and usePreload as they were, and does not register
            // engineListener.
            if (videoSource.isHardwareAccelerated()) {
                mediaEngine.a(Resolution.High);
                mediaEngine.c(videoSource.getPath());
                Logger.d(TAG, "local video:" + videoSource.getPath());

            } else {

                // The UrlProvider wraps the codec string, and the resolution comes from the file
                // size through toResolution.
                mediaEngine.a(new UrlProvider(videoSource.getCodec()));
                mediaEngine.a(toResolution(videoSource.getFileSize()));

                // The task handle is found from codec and file size, and its task is stopped
                // before its preloaded item is fetched for playback.
                taskHandle = VideoPreloadServiceImpl.getInstance().getTaskHandle(videoSource.getCodec(), videoSource.getFileSize());
                VideoPreloadServiceImpl.getInstance().stopTask(taskHandle);
                com.ss.ttvideoengine.d.a preloadPlayInfo = VideoPreloadServiceImpl.getInstance().getPreloaderItem(taskHandle);

                if (null != preloadPlayInfo) {
                    Logger.d(TAG, "2 play taskhandle:" + taskHandle + " videoId:" + videoSource.getCodec());
                    // This retain is paired with the releaseFileCite calls in cancelAllActions and
                    // the completion callback.
                    VideoPreloadServiceImpl.getInstance().retainFileCite(taskHandle);
                    mediaEngine.a(preloadPlayInfo);
                    usePreload = true;
                } else {
                    Logger.d(TAG, "play videoId:" + videoSource.getCodec());
                    e_2 videoInfo = new e_2();
                    videoInfo.a = videoSource.getPath();
                    videoInfo.d = videoSource.getPriority();
                    videoInfo.c = Resolution.High;
                    videoInfo.b = videoSource.getCodec();

                    Logger.d(TAG, "playURL:" + videoInfo.a);
                    Logger.d(TAG, "expire:" + videoInfo.d);
                    Logger.d(TAG, "vid:" + videoInfo.b);
                    mediaEngine.a(videoInfo);
                    usePreload = false;
                }
                // For example, mode 1 with a preloaded item traces "1 preload:true".
                path = path + " preload:" + usePreload;
                mediaEngine.a(engineListener);
            }
        }

        VideoLogRecorder.RECORDER.addTrace("manager.play " + path);

        // The surface is set on every play call, including when the engine is reused.
        mediaEngine.a(playerParams.getSurface());

        if (playerListener != null) {
            playerListener.onStartPlay();
        }

        mediaEngine.b();
    }

    /**
     * Maps 0 to Standard, 1 to High and 2 to SuperHigh; any other code, such as 5, falls back to
     * Standard.
     */
    private Resolution toResolution(int code) {
        Resolution res = Resolution.Standard;
        switch (code) {
            case 0:
                res = Resolution.Standard;
                break;
            case 1:
                res = Resolution.High;
                break;
            case 2:
                res = Resolution.SuperHigh;
                break;
        }
        return res;
    }

    /**
     * Logged as seek completion: reports the current position to the listener, which is 0 when
     * there is no play info.
     */
    @Override
    public void a(boolean b) {
        Logger.d(TAG, "onseekcomplete b:" + b);
        if (playerListener != null) {
            int currentPosition = getCurrentPosition();
            playerListener.onSeekComplete(currentPosition);
        }

        // seekTo removed the progress messages, so the loop restarts here only while playing;
        // otherwise a later playback state 1 restarts it.
        if (currentPlayOptions != null && mediaEngine != null && playing) {
            Logger.d(TAG, "onseekcomplete remove MSG_UPDATE_PROGRESS");
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }

        VideoLogRecorder.RECORDER.addTrace("onCompletion " + b);
    }

    @Override
    public boolean isUsePreload() {
        return usePreload;
    }

    @Override
    public void setVideoPlayConfig(IVideoPlayConfig config) {
        this.playConfig = config;
    }

    /**
     * A change means the current info has a different path, or, after an unbind, the cached info
     * has a different path. With both null nothing counts as changed. Example: after
     * unbindPlayingInfo(A), play(B) with another path releases the engine, while play(A) keeps it.
     */
    private void releaseEngineIfChanged(VideoSource newVideoSource) {
        boolean changed = false;
        if (currentPlayInfo != null && !currentPlayInfo.isSamePath(newVideoSource)) {
            changed = true;
        }
        if (currentPlayInfo == null && cachedPlayInfo != null && !cachedPlayInfo.isSamePath(newVideoSource)) {
            changed = true;
        }

        if (changed && mediaEngine != null) {
            mediaEngine.d();
            mediaEngine.e();
            mediaEngine = null;
            Logger.d(TAG, "releaseMediaPlayerWhenPlay remove MSG_UPDATE_PROGRESS");
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * currentPlayOptions is never cleared, so this still calls d() after unbindPlayingInfo; the
     * engine itself is kept.
     */
    @Override
    public void stop() {
        if (currentPlayOptions != null && mediaEngine != null) {
            mediaEngine.d();
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * False after unbindPlayingInfo, which nulls currentPlayInfo.
     */
    private boolean hasPlayInfo() {
        return currentPlayInfo != null && currentPlayOptions != null;
    }

    @Override
    public void start() {
        Logger.d(TAG, "start called");
        if (hasPlayInfo() && mediaEngine != null) {
            mediaEngine.b();
            VideoLogRecorder.RECORDER.addTrace("manager.start");
        }
    }

    @Override
    public void resume() {
        Logger.d(TAG, "resume called");
        if (hasPlayInfo() && mediaEngine != null) {
            mediaEngine.b();
            VideoLogRecorder.RECORDER.addTrace("manager.resume");
        }
    }

    /**
     * The condition is stored for the playback-state callback. With no engine, or when f() is
     * true, or when the condition is 2, the listener is told at once and any engine is released.
     * Any other condition only calls c(), and state 2 later finishes the cancel. cancelCondition
     * is not reset in the immediate branches, so it stays pending until a later state 2 consumes
     * it.
     */
    @Override
    public void cancelAllActions(int condition) {
        Logger.d(TAG, "cancelAllActions called condition:" + condition);
        if (currentPlayOptions != null) {
            cancelCondition = condition;
            Logger.d(TAG, "cancelAllActions remove MSG_UPDATE_PROGRESS");
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            if (mediaEngine == null) {
                if (playerListener != null) {
                    playerListener.onRestoreView();
                    playerListener.onCancelDone();
                }
                VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
                VideoLogRecorder.RECORDER.addTrace("cancelAllActions engine null condition:" + condition);
            } else {
                String path;
                if (mediaEngine.f()) {
                    mediaEngine.d();
                    mediaEngine.e();
                    mediaEngine = null;
                    if (playerListener != null) {
                        playerListener.onRestoreView();
                        playerListener.onCancelDone();
                    }
                    VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
                    path = "sysPlayer";
                } else if (cancelCondition == 2) {
                    mediaEngine.d();
                    mediaEngine.e();
                    mediaEngine = null;
                    if (playerListener != null) {
                        playerListener.onRestoreView();
                        playerListener.onCancelDone();
                    }
                    VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
                    path = "cancel";
                } else {
                    mediaEngine.c();
                    path = "pause";
                }

                VideoLogRecorder.RECORDER.addTrace("cancelAllActions condition:" + condition + " log:" + path);
            }
        }
    }

    /**
     * Does not notify the listener itself; onPause(1) comes from the playback-state callback when
     * no cancel is pending.
     */
    @Override
    public void pause() {
        Logger.d(TAG, "pause called");
        if (hasPlayInfo() && mediaEngine != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            mediaEngine.c();
            VideoLogRecorder.RECORDER.addTrace("manager.pause");
        }
    }

    /**
     * Unlike pause, this needs no play info, so it still reaches the engine after
     * unbindPlayingInfo.
     */
    @Override
    public void pauseWithoutCallback() {
        Logger.d(TAG, "pauseWithoutCallback called");
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (mediaEngine != null) {
            mediaEngine.c();
        }
    }

    /**
     * Returns 0 without play info or an engine, and handleMsg reads 0 as "nothing to report".
     */
    @Override
    public int getDuration() {
        if (hasPlayInfo() && mediaEngine != null) {
            return mediaEngine.h();
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (hasPlayInfo() && mediaEngine != null) {
            return mediaEngine.i();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        Logger.d(TAG, "seekTo called msec:" + msec);
        if (hasPlayInfo() && mediaEngine != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            mediaEngine.a(msec, this);
            if (playerListener != null) {
                playerListener.onSeekStart();
            }
            VideoLogRecorder.RECORDER.addTrace("manager.seekTo");
        }
    }

    /**
     * Uses reference equality, so only the exact object passed to play() is moved into the cache
     * fields; loadStarted is reset either way.
     */
    @Override
    public void unbindPlayingInfo(VideoSource videoSource) {
        Logger.d(TAG, "unbindPlayingInfo called videoId:" + (videoSource == null ? null : videoSource.getCodec()));
        if (currentPlayInfo == videoSource) {
            cachedPlayInfo = currentPlayInfo;
            cachedPlayOptions = currentPlayOptions;
            currentPlayInfo = null;
        }
        loadStarted = false;
    }

    @Override
    public int getBufferingPercent() {
        return bufferingPercent;
    }

    /**
     * Empty string when there is no play info or no engine.
     */
    @Override
    public String getCurrentPlayPath() {
        if (hasPlayInfo() && mediaEngine != null) {
            return mediaEngine.g();
        }

        return "";
    }

    @Override
    public boolean isOpPlayer() {
        if (hasPlayInfo() && mediaEngine != null) {
            return mediaEngine.f();
        }

        return false;
    }

    /**
     * Playback states 0, 2 and 3 clear playing. State 1 sets it, starts the progress loop and
     * calls onPlay. Unknown states only get traced.
     */
    @Override
    public void a(d_2 mediaPlayer, int state) {
        Logger.d(TAG, "onPlaybackStateChanged playbackState:" + state + " cancelCondition:" + cancelCondition);
        switch (state) {
            case 0:
                playing = false;
                break;
            case 1:
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                playing = true;
                if (playerListener != null) {
                    playerListener.onPlay();
                }

                break;
            case 2:
                playing = false;
                // A pending cancel is consumed here: only condition 0 notifies the listener, and
                // any other value, such as 1, is just cleared. The early return skips both onPause
                // and the trace.
                if (cancelCondition != 100) {
                    if (playerListener != null && cancelCondition == 0) {
                        playerListener.onRestoreView();
                        playerListener.onCancelDone();
                    }
                    cancelCondition = 100;
                    return;
                }

                if (playerListener != null) {
                    playerListener.onPause(1);
                }
                break;
            case 3:
                playing = false;
                break;
        }
        VideoLogRecorder.RECORDER.addTrace("onPlaybackStateChanged playbackState:" + state);
    }

    @Override
    public void b(d_2 mediaPlayer, int loadState) {
        Logger.d(TAG, "onLoadStateChanged loadState:" + loadState);
        // Load state 1 calls onInfo(702, -1) the first time after an unbind and onInfo(702, 0)
        // after that. State 2 clears playing and calls onInfo(701, 0). State 3 only clears
        // playing.
        switch (loadState) {
            case 1:
                int arg2 = 0;
                if (!loadStarted) {
                    loadStarted = true;
                    arg2 = -1;
                }

                if (playerListener != null) {
                    playerListener.onInfo(702, arg2);
                }

                break;
            case 2:
                playing = false;
                if (playerListener != null) {
                    playerListener.onInfo(701, 0);
                }
                break;
            case 3:
                playing = false;
                break;
        }
        VideoLogRecorder.RECORDER.addTrace("onLoadStateChanged loadState:" + loadState);
    }

    @Override
    public void a(d_2 mediaPlayer, int width, int height) {
        Logger.d(TAG, "onVideoSizeChanged called width:" + width + " height:" + height);
    }

    /**
     * Stored for getBufferingPercent.
     */
    @Override
    public void c(d_2 mediaPlayer, int percent) {
        Logger.v(TAG, "onBufferingUpdate percent:" + percent);
        this.bufferingPercent = percent;
    }

    @Override
    public void a(d_2 mediaPlayer) {
        Logger.d(TAG, "onPrepared called.");
        if (playerListener != null) {
            playerListener.onPrepared();
        }
    }

    @Override
    public void b(d_2 mediaPlayer) {
        Logger.d(TAG, "onPrepare called.");
        if (playerListener != null) {
            playerListener.onPrepare();
        }
    }

    @Override
    public void c(d_2 mediaPlayer) {
        Logger.d(TAG, "onRenderStart called.");
        if (playerListener != null) {
            playerListener.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    /**
     * Logged as completion: stops the progress loop, releases the preload cite for the last
     * taskHandle, then calls onComplete.
     */
    @Override
    public void d(d_2 mediaPlayer) {
        Logger.d(TAG, "onCompletion called.");
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
        if (playerListener != null) {
            playerListener.onComplete();
        }
    }

    @Override
    public void setIsMute(boolean isMute) {
        if (mediaEngine != null) {
            mediaEngine.a(isMute);
        }
    }

    /**
     * A null error is ignored; otherwise its a and b fields are passed to onError.
     */
    @Override
    public void a(a error) {
        Logger.d(TAG, "onCompletion called.");
        if (playerListener != null && error != null) {
            playerListener.onError(error.a, error.b);
        }
    }

    /**
     * Codes 3, 4, 20, 30 and 1000 choose video_decoding and fall through; codes 40 and 1002 arrive
     * with msg still -1 and get video_deleted. Any other code is only traced. Example: 20 shows
     * video_decoding and 1002 shows video_deleted, and both restore status and report.
     */
    @Override
    public void a(int code) {
        int msg = -1;
        switch (code) {
            case 3:
            case 4:
            case 20:
            case 30:
            case 1000:
                msg = R.string.video_decoding;
            case 40:
            case 1002:
                // The fall-through depends on this check: a message already chosen above is kept.
                if (msg < 0) {
                    msg = R.string.video_deleted;
                }

                UIUtils.displayToast(context, msg);
                controlService.restoreStatus();
                boolean preload = isUsePreload();
                JSONObject extra = new JSONObject();
                try {
                    extra.put("usePreload", preload);
                    extra.put("playUrl", getCurrentPlayPath());
                    // The exception is reported only when a reporter is set and play info is still
                    // bound, so nothing is reported after unbindPlayingInfo.
                    if (eventReporter != null && currentPlayInfo != null) {
                        eventReporter.onVideoStatusException(code, currentPlayInfo.getCodec(), extra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        VideoLogRecorder.RECORDER.addTrace("onVideoStatusException status:" + code);
    }

    /**
     * A Boolean true obj marks seeking, and then progress is reported only while the position is
     * under 500 ms. Example: a position of 300 is reported and 1200 is skipped. The message is
     * rescheduled even when duration is 0, so the loop keeps running until removeMessages is
     * called.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                boolean seeking = false;
                if (msg.obj != null && (Boolean) msg.obj) {
                    seeking = true;
                }

                int currentPosition = getCurrentPosition();
                int duration = getDuration();
                if (duration > 0 && playerListener != null) {
                    if (!seeking || (currentPosition < 500)) {
                        playerListener.onPlayingUpdate(currentPosition, duration);
                    }
                }

                Message newMsg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
                handler.sendMessageDelayed(newMsg, 500);
                break;
        }
    }

    /**
     * Static, so it holds no reference to the manager. Each a(Map) call builds a URL from the
     * stored string and the given map through VideoUrlBuilder.buildPlayUrl.
     */
    private static class UrlProvider implements a_2 {

        String url;
        VideoUrlBuilder urlSigner;

        UrlProvider(String videoUrl) {
            this.url = videoUrl;
            this.urlSigner = new VideoUrlBuilder();
        }

        @Override
        public String a(Map map) {
            return urlSigner.buildPlayUrl(url, map);
        }
    }
}
