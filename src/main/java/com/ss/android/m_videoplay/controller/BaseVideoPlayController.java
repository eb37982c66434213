/*
 * Abstract base for a video controller that implements VideoPlayService and PlayerListener,
 * playing video in a floating container placed over a caller's "pinned" view. The container holds
 * a TextureView, a cover image and an optional controller view. setUpEnv must run first: it stores
 * the context and root FrameLayout, inflates the container and registers this object as the
 * IMediaPlayerManager's listener. doPlay adds the container to the root, sizes and positions it,
 * and playback starts in playAfterSurfaceCreated once a surface exists. Player callbacks
 * (onPrepared, onResume, onPause, onRestoreView) move controllerState, and currentState tracks
 * normal versus full screen. Most callbacks and getPlayListener act only while playingInfo and
 * playingConfig are both set, which isBinded reports.
 */
package com.ss.android.m_videoplay.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.callback.IVideoHelperListener;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.callback.IVideoPlayListener;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_videoplay.R;
import com.ss.android.m_videoplay.TextureVideoView;
import com.ss.android.m_videoplay.listener.PlayerListener;
import com.ss.android.m_videoplay.playermanager.IMediaPlayerManager;
import com.ss.android.m_videoplay.videolog.VideoLogRecorder;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.android.uikit.widget.RoundChildFrameLayout;
import com.evsaria.android.utils.UrlUtils;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.UIUtils;

public abstract class BaseVideoPlayController implements VideoPlayService, PlayerListener {

    protected static final int MSG_REDIRECT = 100;
    protected static final int MSG_PLAY = 101;

    /**
     * Values of controllerState; STAT_ENV_PAUSEING (3), declared further down, sits between
     * PLAYING and PAUSED as the state pause() leaves until onPause runs.
     */
    protected static final int STAT_ENV_PLAYING = 2;
    protected static final int STAT_ENV_PAUSED = 4;
    protected static final int STAT_ENV_COMPLETED = 5;
    protected static final int STAT_ENV_RELEASED = 6;

    /**
     * Values of currentState; syncPosition does nothing while it is STAT_FULL_SCREEN.
     */
    protected static final int STAT_NORMAL = 104;
    protected static final int STAT_FULL_SCREEN = 105;

    protected int currentState = STAT_NORMAL;
    /**
     * Starts as RELEASED so a surface that appears before doPlay does not start playback in
     * playAfterSurfaceCreated.
     */
    protected int controllerState = STAT_ENV_RELEASED;


    protected static final String TAG = "MediaPlay_BaseVideoPlayController";
    protected static final int STAT_ENV_PAUSEING = 3;
    protected boolean mHasSentErrorLog;
    protected IMediaPlayerManager mediaPlayerManager;
    protected IVideoEventReporter videoEventReporter;
    protected IVideoPlayListener videoPlayListener;
    protected IVideoPlayConfig videoPlayConfig;
    protected Context context;
    protected FrameLayout rootView;
    protected TextureVideoView mTextureView;
    protected SimpleDraweeView coverView;
    protected ViewGroup surfaceViewContainer;

    protected PlayerParams playingConfig;  // 播放中的PlayerParams
    protected VideoSource playingInfo;  // 播放中的VideoSource
    protected boolean onPrepareCalled;
    protected boolean hasSendPlayEventInPrepare;
    /**
     * While true, enterFullScreen does nothing.
     */
    protected boolean playAfterCancel;
    /**
     * Set true when a surface becomes available and false when it is destroyed.
     */
    protected boolean surfaceValid;
    protected boolean mHoldingWakeLock = false;
    protected PlayerParams newPlayingConfig; // 将要播放的PlayerParams
    protected VideoSource newPlayingInfo; // 将要播放的VideoSource
    /**
     * Reset to 0 in setUpEnv; enterFullScreen adds it to screenHeight when it computes the
     * landscape width.
     */
    protected int naviBarHeightDiff;
    protected int screenWidth;
    /**
     * Decor view flags saved by enterFullScreen and written back by exitFullScreen.
     */
    private int systemUiVisibility;
    protected int screenHeight;
    protected View mVideoControllerView;
    /**
     * Reused by syncPosition for getLocationOnScreen, so that method allocates no arrays.
     */
    protected int[] pinLoc = new int[2];
    protected int[] rootLoc = new int[2];
    protected RoundChildFrameLayout mRoundChildFrameLayout;
    protected PlayerOption mSurfaceViewOption;
    private PlayerEnvCallback mVideoController;
    /**
     * Holds the root view's four margins (left, top, right, bottom), not a screen rectangle;
     * doPlay and setActiveRegion fill it, and exitFullScreen restores it.
     */
    protected Rect activeRegion = new Rect();
    /**
     * mPlayPosition is the last reported position; mPlayDuration adds up the small steps between
     * reports (see onPlayingUpdate) and goes to the reporter in onPlayOverEvent.
     */
    protected int mPlayPosition;
    protected int mPlayDuration;
    protected boolean mComplete;
    protected long mPlayTime;
    protected boolean mStarted;
    protected boolean mIsAutoPlay;
    /**
     * When needSetMute is set, onPrepared applies isMute to the player again and then clears the
     * flag.
     */
    protected boolean needSetMute;
    protected boolean isMute;
    protected IVideoHelperListener videoHelperListener;
    protected VideoUrlBuilder ttVideoApiParser;
    private IPlayListener mPlayListener;
    /**
     * Passed to onPause as stopTime so the pause is reported to videoEventReporter but not to the
     * IPlayListener.
     */
    private static final int PAUSE_NO_CALLBACK = -2;
    /**
     * When false, syncPosition leaves the container where it is.
     */
    private boolean mEnableSyncPosition = true;

    /**
     * The VideoUrlBuilder is created with no listener; setVideoHelperListener gives it one later.
     */
    public BaseVideoPlayController(IMediaPlayerManager mediaPlayerManager) {
        this.mediaPlayerManager = mediaPlayerManager;
        this.ttVideoApiParser = new VideoUrlBuilder();
    }

    /**
     * 获取屏幕高度(物理)
     */
    private int getScreenHeight(Context context) {
        // A null context gives 0. For an Activity on API 17 and later, getRealMetrics measures the
        // whole display, system bars included; earlier versions and non-Activity contexts use the
        // app's display metrics.
        int screenHeight = 0;
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                } else {
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                }
            } else {
                dm = context.getResources().getDisplayMetrics();
            }
            if (dm != null) {
                screenHeight = dm.heightPixels;
            }
        }
        return screenHeight;
    }

    @Override
    public void setUpEnv(Context context, FrameLayout rootView, PlayerEnvCallback playerEnvCallback, PlayerOption playerOption) {
        // Stored before inflation because initVideoController passes this field to
        // updateSurfaceViewOption.
        this.mSurfaceViewOption = playerOption;
        if (rootView == null)
            throw new IllegalArgumentException("root view can not be null!");

        // On the first call the context field is still null, so isEnvSetUp is false and doCleanEnv
        // runs even though nothing was set up yet.
        if (!isEnvSetUp(context))
            doCleanEnv();

        this.context = context;
        this.rootView = rootView;
        this.screenWidth = UIUtils.getScreenWidth(context);
        this.screenHeight = getScreenHeight(context);
        this.naviBarHeightDiff = 0;

        // Must come after context and rootView are set, since the layout is inflated from that
        // context against that root.
        initVideoController(R.layout.video_play_controller_layout, playerEnvCallback);

        // From here on, the manager's player events arrive at this object's PlayerListener
        // methods.
        mediaPlayerManager.setListener(this);
        mediaPlayerManager.setVideoPlayControlService(this);
        // Passes the config held at this moment; a later setVideoPlayConfig only changes the field
        // here until setUpEnv runs again.
        mediaPlayerManager.setVideoPlayConfig(videoPlayConfig);
        VideoLogRecorder.RECORDER.setup(context);

        Logger.d(TAG, "setUpEnv Done. Context Name:" + context.getClass().getSimpleName());
    }

    @Override
    public boolean isEnvSetUp(Context context) {
        // Compares by reference, and a null field never counts, so setUpEnv must have run with
        // this exact context object.
        return this.context != null && this.context == context;
    }

    protected void initVideoController(int surfaceViewResId, PlayerEnvCallback videoController) {
        try {
            // attachToRoot is false, so the container gets the root's FrameLayout layout params
            // but is not added yet; doPlay adds it.
            surfaceViewContainer = (ViewGroup) LayoutInflater.from(context).inflate(surfaceViewResId, rootView, false);
            mTextureView = surfaceViewContainer.findViewById(R.id.video);
            coverView = surfaceViewContainer.findViewById(R.id.cover_image);
            mRoundChildFrameLayout = surfaceViewContainer.findViewById(R.id.video_round_layout);
            // A new surface triggers playAfterSurfaceCreated, which starts playback if doPlay has
            // already bound a source.
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            View controllerView = videoController.getControllerView();
            updateSurfaceViewOption(mSurfaceViewOption);
            // With no controller view, mVideoController keeps its previous value and gets neither
            // this controller nor the play listener.
            if (controllerView != null) {
                this.mVideoController = videoController;
                mVideoControllerView = videoController.getControllerView();
                videoController.setPlayerController(this);
                videoController.setPlayListener(mPlayListener);
                // A view can have only one parent, so the controller view is detached from its old
                // parent before addView.
                if (controllerView.getParent() != null) {
                    ((ViewGroup) controllerView.getParent()).removeView(controllerView);
                }
                // This addView overload takes width and height, so the controller starts at 0×0
                // until adjustVideoControllerSize sizes it.
                surfaceViewContainer.addView(videoController.getControllerView(), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable called controllerState:" + controllerState);
            playAfterSurfaceCreated();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureSizeChanged called");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.d(TAG, "onSurfaceTextureDestroyed called");
            surfaceValid = false;
            // Returning true lets the TextureView release the SurfaceTexture; it returns false
            // only when the TextureVideoView says it keeps its surface, so that texture survives
            // for reuse.
            return mTextureView == null || !mTextureView.isSurfaceRetained();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    protected void playAfterSurfaceCreated() {
        // The surface is marked valid either way, but playback starts only when bound and
        // controllerState has left RELEASED, which doPlay does by setting PLAYING.
        surfaceValid = true;
        if (isBinded() && controllerState != STAT_ENV_RELEASED) {
            playingConfig.setSurface(mTextureView.getSurface());
            mediaPlayerManager.play(playingInfo, playingConfig);
        }
    }

    @Override
    public void cleanEnv(Context ctx) {
        // Only the context that setUpEnv stored can clean up; any other context is logged and
        // ignored.
        if (isEnvSetUp(ctx))
            doCleanEnv();
        else
            Logger.e(TAG, "cleanEnv called wrong context, just return.");
    }

    protected void doCleanEnv() {
        VideoLogRecorder.RECORDER.addTrace("doCleanEnv");
        VideoLogRecorder.RECORDER.saveToPref();
    }

    protected boolean isBinded() {
        // Bound means both the source and the params are set; getPlayListener returns null
        // otherwise.
        return playingInfo != null && playingConfig != null;
    }

    @Override
    public void setVideoEventReporter(IVideoEventReporter videoEventReporter) {
        this.videoEventReporter = videoEventReporter;
    }

    @Override
    public void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    protected void onPlayOverEvent() {
        // The reporter gets the accumulated position, watched duration, completion and auto-play
        // flags; the IPlayListener is told only while bound.
        if (playingConfig != null) {
            if (videoEventReporter != null) {
                videoEventReporter.onPlayOverEvent(playingInfo, playingConfig, mPlayPosition, mPlayDuration, mComplete,
                        mIsAutoPlay, context);
            }
            IPlayListener iPlayListener = getPlayListener();
            if (iPlayListener != null) {
                iPlayListener.onVideoOver();
            }
        }
    }

    @Override
    public void play(VideoSource videoSource, final PlayerParams playerParams) {
        // videoPlayListener is notified only when both arguments are non-null.
        if (videoSource != null && playerParams != null && videoPlayListener != null) {
            videoPlayListener.onVideoPlay();
        }
        // Keeps the listener carried by the params and passes it to the current controller
        // callback; this method does not start playback itself.
        mPlayListener = playerParams.getListener();
        if (mVideoController != null) {
            mVideoController.setPlayListener(mPlayListener);
        }
    }

    protected void doPlay() {
        // Does nothing unless a source is bound and setUpEnv ran with the current context.
        if (!isBinded() || !isEnvSetUp(context)) {
            return;
        }

        // Mute follows the decode mode: hardware decode starts muted, software decode unmuted.
        setIsMute(playingConfig.isHardwareDecode() ? true : false);

        mHasSentErrorLog = false;
        hasSendPlayEventInPrepare = false;

        mPlayTime = System.currentTimeMillis();
        // PLAYING is set before the surface check at the end, so playAfterSurfaceCreated passes
        // its state gate.
        controllerState = STAT_ENV_PLAYING;
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.doPlay(playingInfo.getMaxRetry());
        }

        // A container still inside some other parent is detached so it can be added to rootView
        // below.
        if (surfaceViewContainer != null && rootView != surfaceViewContainer.getParent() && surfaceViewContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) surfaceViewContainer.getParent();
            Logger.d(TAG, "remove surface container 1");
            parent.removeView(surfaceViewContainer);
        }
        // rootView must use MarginLayoutParams; its current margins are saved into activeRegion
        // for exitFullScreen to restore.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) rootView.getLayoutParams();
        activeRegion.set(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin);

        Logger.d(TAG, "play addView called " + System.currentTimeMillis());
        // hasAttachedContainer means the container was already in rootView, so its surface may
        // already exist and no availability callback will come.
        boolean hasAttachedContainer = false;
        if (surfaceViewContainer != null && surfaceViewContainer.getParent() == null) {
            rootView.addView(surfaceViewContainer);
        } else {
            hasAttachedContainer = true;
        }
        setContainerVisibility(View.VISIBLE);
        syncPosition();
        final View pinnedView = playingConfig.getView();
        if (playingInfo != null) {
            // When frame rate or bitrate is 0, the pinned view's measured size is used as the
            // container size. Example: a 1280×720 source over a 360×202 pinned view makes the
            // container and controller 360×202 and the surface and cover 1280×720. Otherwise the
            // VideoSource overload uses bitrate and frame rate as the container size.
            if (playingInfo.getFrameRate() == 0 || playingInfo.getBitrate() == 0) {
                if (pinnedView != null)
                    adjustViewSize(playingInfo.getWidth(), playingInfo.getHeight(),
                        pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight(), false);
            } else {
                adjustViewSize(playingInfo, false);
            }
        }

        // A source without a positive width and height returns here, after the state and container
        // were updated but before the cover, surface visibility, full screen and the direct start
        // below.
        if (playingInfo.getWidth() <= 0 || playingInfo.getHeight() <= 0)
            return;

        PlaceholderHelper.INSTANCE.setPlaceholderColor(coverView, playingInfo.getCodec());

        // With no option the cover is shown; with an option, only if it enables the cover. The
        // image is decoded at the video's width and height.
        if (mSurfaceViewOption == null || mSurfaceViewOption.isCoverEnabled()) {
            if (playingConfig.getCoverImage() != null) {
                FrescoHelper.display(coverView, playingConfig.getCoverImage().toImageInfo(), ImageRequestOptions.create().setResizeOptions(new ResizeOptions(playingInfo.getWidth(), playingInfo.getHeight())),
                        null);
            }
            coverView.setVisibility(View.VISIBLE);
        }
        mTextureView.setVisibility(View.VISIBLE);
        // pause() and pauseNoCallback abandon focus under the same isMuted() test, so requests and
        // releases stay paired.
        if (playingConfig.isMuted())
            requestAudioFocus();

        if (playingConfig.isFullScreen())
            enterFullScreen();
        if (pinnedView != null)
            Logger.d(TAG, "do play pinnedView:" + pinnedView.hashCode());
        VideoLogRecorder.RECORDER.addTrace("doPlay");
        // the surface already exists when the container was attached before
        if (hasAttachedContainer)
            playAfterSurfaceCreated();
    }

    protected void restoreView() {
        // Only marks the controller released, so a later surface callback will not start playback.
        controllerState = STAT_ENV_RELEASED;
        Logger.d(TAG, "15 controllerState = STAT_ENV_RELEASED");
        if (getPlayListener() != null) {
        }
    }

    @Override
    public void replay() {
        Logger.d(TAG, "replay called");
        // State becomes PLAYING before start() without checking bind or surface; the IPlayListener
        // is told only while bound.
        controllerState = STAT_ENV_PLAYING;
        mediaPlayerManager.start();
        setContainerVisibility(View.VISIBLE);

        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.onReplay();
        }
        VideoLogRecorder.RECORDER.addTrace("replay");
    }

    @Override
    public void resume() {
        // doResume is skipped only when a context exists, the network is down, params are set and
        // the path is a valid URL. Example: offline with a local file path still resumes, while
        // offline with a valid URL path does nothing.
        if (context == null || NetworkUtils.isNetworkAvailable(context) || playingConfig == null || !UrlUtils.isValidUrl(playingInfo.getPath()))
            doResume();
    }

    protected void doResume() {
        // State becomes PLAYING at once; onResume sets it again when the player reports.
        controllerState = STAT_ENV_PLAYING;
        if (isBinded() && playingConfig.isMuted())
            requestAudioFocus();

        mediaPlayerManager.resume();
        if (videoPlayListener != null) {
            videoPlayListener.onVideoPlay();
        }
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.doResume();
        }
        VideoLogRecorder.RECORDER.addTrace("doResume");
    }

    @Override
    public void pause() {
        // Acts only from PLAYING and moves to PAUSEING; onPause sets PAUSED later. A second call
        // before that does nothing, because the state is no longer PLAYING.
        if (isBinded()) {
            Logger.d(TAG, "pause called. controllerState:" + controllerState);
            if (controllerState == STAT_ENV_PLAYING) {
                controllerState = STAT_ENV_PAUSEING;

                if (playingConfig.isMuted())
                    abandonAudioFocus();
                mediaPlayerManager.pause();
                VideoLogRecorder.RECORDER.addTrace("pause");
            }
        }
    }

    protected void pauseNoCallback() {
        if (isBinded()) {
            Logger.d(TAG, "0pause called. controllerState:" + controllerState);
            // Instead of a normal pause, it cancels the manager's actions and calls onPause with
            // the PAUSE_NO_CALLBACK sentinel, so the reporter sees a pause but the IPlayListener
            // does not. It then runs onRestoreView, which calls onRelease.
            if (controllerState == STAT_ENV_PLAYING) {
                controllerState = STAT_ENV_PAUSEING;
                Logger.d(TAG, "19 controllerState = STAT_ENV_PAUSING");
                if (playingConfig.isMuted())
                    abandonAudioFocus();
                Logger.d(TAG, "cancelAllActions 4");
                mediaPlayerManager.cancelAllActions(1);
                onPause(PAUSE_NO_CALLBACK);
                onRestoreView();
            }
            VideoLogRecorder.RECORDER.addTrace("pauseNoCallback");
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayerManager.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayerManager.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        // Seeks when the network is available or params are set; only offline with no params does
        // it skip.
        if (NetworkUtils.isNetworkAvailable(context) || playingConfig != null) {
            mediaPlayerManager.seekTo(i);
            VideoLogRecorder.RECORDER.addTrace("seekTo:" + i);
        }
    }

    @Override
    public boolean isPlaying() {
        // PAUSEING counts as not playing.
        return controllerState == STAT_ENV_PLAYING;
    }

    @Override
    public boolean isComplete() {
        return controllerState == STAT_ENV_COMPLETED;
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public int getBufferPercent() {
        return mediaPlayerManager.getBufferingPercent();
    }

    @Override
    public void enterFullScreen() {
        // Needs an Activity context and an inflated container, and is blocked while
        // playAfterCancel is set.
        if (context instanceof Activity && surfaceViewContainer != null && !playAfterCancel) {
            Logger.d(TAG, "enterFullScreen");
            currentState = STAT_FULL_SCREEN;

            if (videoEventReporter != null)
                videoEventReporter.enterFullScreenEvent();

            // A width/height ratio above 1 counts as landscape. Example: 1920×1080 gives about
            // 1.78, so on a 1080×2340 portrait screen with naviBarHeightDiff 0 the view becomes
            // 2340×1080 and the activity switches to landscape.
            boolean videoInWidth = playingInfo.getWidth() * 1.0f / (playingInfo.getHeight() * 1.0f) > 1.0f;

            Activity activity = (Activity) context;
            int width = screenWidth;
            int height = screenHeight;
            if (videoInWidth) {
                width = screenHeight + naviBarHeightDiff;
                height = screenWidth;
            }
            // fullScreen true makes the surface and cover take the whole container size instead of
            // the video's own size.
            adjustViewSize(width, height, width, height, true);

            // Zero margins let the root fill its parent; the container is pinned at the top-left.
            adjustActiveRegion(new Rect(0, 0, 0, 0));
            adjustVideoContainerLoc(Gravity.TOP | Gravity.LEFT, 0, 0);
            // Clicks on the container reach surfaceContainerClickListener only in full screen;
            // exitFullScreen turns clicking off again.
            surfaceViewContainer.setOnClickListener(surfaceContainerClickListener);
            if (videoInWidth)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            Window window = activity.getWindow();
            // The current flags are saved before the immersive flags replace them, so
            // exitFullScreen can put them back.
            systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            VideoLogRecorder.RECORDER.addTrace("enterFullScreen");

            IPlayListener iPlayListener = getPlayListener();
            if (iPlayListener != null) {
                iPlayListener.onEnterFullScreen();
            }
        }
    }


    @Override
    public void onPrepare() {
        onPrepareCalled = true;
        VideoLogRecorder.RECORDER.addTrace("onPrepare");
    }

    @Override
    public void exitFullScreen() {
        if (context instanceof Activity) {
            Logger.d(TAG, "exitFullScreen");
            // Returns early when unbound or not inflated, leaving currentState unchanged.
            if (!isBinded() || surfaceViewContainer == null) {
                return;
            }

            // Must be NORMAL before the posted syncPosition runs, because syncPosition does
            // nothing in full screen.
            currentState = STAT_NORMAL;

            if (videoEventReporter != null)
                videoEventReporter.exitFullScreen();

            // Goes back through the VideoSource overload, where bitrate and frame rate give the
            // container size.
            adjustViewSize(playingInfo, false);

            Activity activity = (Activity) context;
            // Always requests portrait, whatever orientation the activity had before full screen.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            adjustActiveRegion(activeRegion);

            surfaceViewContainer.setClickable(false);
            // Posted with no delay, so the container is repositioned over the pinned view on a
            // later pass of the main loop rather than inside this call.
            postSyncPosition(0L);

            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            VideoLogRecorder.RECORDER.addTrace("exitFullScreen");

            IPlayListener iPlayListener = getPlayListener();
            if (iPlayListener != null) {
                iPlayListener.onExitFullScreen();
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return currentState == STAT_FULL_SCREEN;
    }

    @Override
    public boolean onBackPressed() {
        boolean processed = false;
        // Back is consumed only when full screen was active; it is then turned into
        // exitFullScreen.
        if (isFullScreen()) {
            exitFullScreen();
            processed = true;
        }
        return processed;
    }

    protected void postSyncPosition(long offset) {
        if (rootView != null)
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncPosition();
                }
            }, offset);
    }

    @Override
    public void syncPosition() {
        // Runs only when a root exists, the controller is not in full screen, it is bound, the
        // params carry a tag and syncing is enabled.
        if (rootView != null && currentState != STAT_FULL_SCREEN && isBinded() && playingConfig.getTag() != null && mEnableSyncPosition) {
            rootView.getLocationOnScreen(rootLoc);
            final View view = playingConfig.getView();
            if (view == null)
                return;
            Rect activityRegion;
            try {
                // A failure while reading the pinned view's location ends the sync with the
                // container unchanged.
                view.getLocationOnScreen(pinLoc);
            } catch (Exception e) {
                return;
            }
            // A pinned view no longer attached to a window hides the container instead of moving
            // it.
            if (!view.isAttachedToWindow()) {
                setContainerVisibility(View.INVISIBLE);
                return;
            }
            activityRegion = getActivityRegion();
            // The container is hidden once the pinned view's bottom is at or above
            // activeRegion.top, the root's top margin. Example: pin y -50 with height 40 gives
            // bottom -10 ≤ 0, so it is hidden. A completed video is not made visible again.
            if (pinLoc[1] + view.getMeasuredHeight() <= activityRegion.top) {
                setContainerVisibility(View.INVISIBLE);
            } else if (!isComplete())
                setContainerVisibility(View.VISIBLE);
            // Left is the pinned view's absolute screen x, and top is relative to the root.
            // Example: pin at (0, 600) with root at screen y 200 gives margins (0, 400).
            int left = pinLoc[0];
            int topLeft = pinLoc[1] - rootLoc[1];
            adjustVideoContainerLoc(Gravity.TOP | Gravity.LEFT, left, topLeft);
            return;
        }
    }

    @Override
    public boolean hasBind(Object tag) {
        // Checks the pending fields, not the playing ones, and compares tags by reference.
        return newPlayingInfo != null && newPlayingConfig != null && newPlayingConfig.getTag() == tag;
    }

    public Object getTag() {
        return isBinded() ? playingConfig.getTag() : null;
    }

    @Override
    public void setActiveRegion(Rect rect) {
        // Copies the values into the shared activeRegion instead of keeping the caller's Rect,
        // then applies them as the root's margins at once.
        activeRegion.set(rect.left, rect.top, rect.right, rect.bottom);
        adjustActiveRegion(activeRegion);
    }

    public Rect getActivityRegion() {
        return activeRegion;
    }

    public void setContainerVisibility(int visibility) {
        // Skips the call when the visibility already matches.
        if (surfaceViewContainer != null && visibility != surfaceViewContainer.getVisibility()) {
            surfaceViewContainer.setVisibility(visibility);
        }
    }

    // 根据视频大小和容器大小调整界面大小
    protected void adjustViewSize(VideoSource videoSource, boolean fullScreen) {
        // Passes the source's bitrate and frame rate as the container width and height.
        if (videoSource != null)
            adjustViewSize(videoSource.getWidth(), videoSource.getHeight(), videoSource.getBitrate(), videoSource.getFrameRate(), fullScreen);
    }

    protected void adjustViewSize(int videoWidth, int videoHeight, int containerWidth, int containerHeight, boolean fullScreen) {
        // Any zero dimension leaves every view as it is.
        if (videoWidth == 0 || videoHeight == 0 || containerWidth == 0 || containerHeight == 0)
            return;

        if (fullScreen) {
            videoWidth = containerWidth;
            videoHeight = containerHeight;
        }

        // The container and controller take the container size, while the surface and cover take
        // the video size, which full screen has replaced by the container size.
        adjustSurfaceContainerSize(containerWidth, containerHeight);
        adjustVideoControllerSize(containerWidth, containerHeight);
        adjustSurfaceSize(videoWidth, videoHeight);
        adjustCoverSize(videoWidth, videoHeight);

    }

    protected void adjustVideoControllerSize(int width, int height) {
        if (mVideoControllerView != null) {
            // Relies on the controller view already having layout params, which it gets when added
            // to the container.
            ViewGroup.LayoutParams layoutParams = mVideoControllerView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mVideoControllerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setVideoHelperListener(IVideoHelperListener videoHelperListener) {
        // The VideoUrlBuilder gets the same listener.
        this.videoHelperListener = videoHelperListener;
        this.ttVideoApiParser.setListener(videoHelperListener);
    }

    protected void adjustSurfaceSize(int width, int height) {
        if (mTextureView != null) {
            ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mTextureView.setLayoutParams(layoutParams);
        }
    }

    protected void adjustCoverSize(int width, int height) {
        if (coverView != null) {
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            coverView.setLayoutParams(layoutParams);
        }
    }

    protected void adjustSurfaceContainerSize(int width, int height) {
        if (surfaceViewContainer != null) {
            ViewGroup.LayoutParams layoutParams = surfaceViewContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            surfaceViewContainer.setLayoutParams(layoutParams);
        }
    }

    protected void adjustActiveRegion(Rect region) {
        if (rootView != null) {
            // rootView must use MarginLayoutParams; the region's four fields become its four
            // margins.
            MarginLayoutParams layoutParams = (MarginLayoutParams) rootView.getLayoutParams();
            layoutParams.leftMargin = region.left;
            layoutParams.topMargin = region.top;
            layoutParams.rightMargin = region.right;
            layoutParams.bottomMargin = region.bottom;
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void adjustVideoContainerLoc(int gravity, int leftMargin, int topMargin) {
        if (surfaceViewContainer != null) {
            // The cast holds because the container was inflated against the FrameLayout rootView.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceViewContainer.getLayoutParams();
            // Only a move lays the container out again: that layout calls the layout listeners,
            // which sync the position again.
            if (layoutParams.leftMargin == leftMargin && layoutParams.topMargin == topMargin && layoutParams.gravity == gravity) {
                return;
            }
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            layoutParams.gravity = gravity;
            surfaceViewContainer.setLayoutParams(layoutParams);
        }
    }

    protected void requestAudioFocus() {
        // Unlike abandonAudioFocus there is no null check on context, so this needs setUpEnv
        // first. The focus result is only logged.
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.d(TAG, "requestAudioFocus result is " + result);
    }

    protected void abandonAudioFocus() {
        Logger.d(TAG, "abandonAudioFocus");
        if (context != null) {
            AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    protected int getNavigationBarHeightDiff(Context context) {
        int diff = 0;
        // Assumes a navigation bar when the device lacks either a permanent menu key or a back
        // key; an exception while asking counts as having a back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey;

        try {
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        } catch (Exception e) {
            hasBackKey = true;
        }

        if (!hasMenuKey || !hasBackKey) {
            // Tablets compare the framework's navigation_bar_height with its landscape height,
            // phones with navigation_bar_width.
            if (isTablet(context))
                diff = naviHeightDiff(context, "navigation_bar_height", "navigation_bar_height_landscape");
            else
                diff = naviHeightDiff(context, "navigation_bar_height", "navigation_bar_width");
        }
        return diff;
    }

    protected boolean isTablet(Context context) {
        // Masked screen size LARGE or larger, so XLARGE also counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected int naviHeightDiff(Context context, String resName1, String resName2) {
        int diff = 0;
        Resources resources = context.getResources();
        // Looks up framework dimensions by name and returns height minus width. Example: 130 px
        // and 100 px give 30; a missing or non-positive value gives 0.
        int resourceId1 = resources.getIdentifier(resName1, "dimen", "android");
        int resourceId2 = resources.getIdentifier(resName2, "dimen", "android");
        if (resourceId1 > 0 && resourceId2 > 0) {
            int naviHeight = resources.getDimensionPixelSize(resourceId1);
            int naviWidth = resources.getDimensionPixelSize(resourceId2);
            if (naviHeight > 0 && naviWidth > 0) {
                diff = naviHeight - naviWidth;
            }
        }
        return diff;
    }

    @Override
    public IPlayListener getPlayListener() {
        // Returns null while unbound even if a listener was stored, so every notification in this
        // class is skipped until both source and params are set.
        return isBinded() ? mPlayListener : null;
    }

    protected String getCurrentPlayPath() {
        return mediaPlayerManager.getCurrentPlayPath();
    }

    protected boolean isOpPlayer() {
        return mediaPlayerManager.isOpPlayer();
    }

    /**
     * Returns the same value as isOpPlayer.
     */
    public boolean isSystemPlayer(){
        return mediaPlayerManager.isOpPlayer();
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        this.mIsAutoPlay = isAutoPlay;
    }

    @Override
    public void onPrepared() {
        Logger.d(TAG, "onPrepared() called.");
        // Sets PLAYING and, if a mute value is pending from setIsMute, applies it once more and
        // clears the flag.
        controllerState = STAT_ENV_PLAYING;
        if (mediaPlayerManager != null && needSetMute) {
            mediaPlayerManager.setIsMute(isMute);
            needSetMute = false;
        }
        VideoLogRecorder.RECORDER.addTrace("onPrepared");
    }

    @Override
    public void setIsMute(boolean isMute) {
        if (mediaPlayerManager != null) {
            // Applied now and also marked pending, so the next onPrepared applies it again.
            mediaPlayerManager.setIsMute(isMute);
        }
        needSetMute = true;
        this.isMute = isMute;
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.onSetMute(isMute);
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume() called.");
        // The state changes even when unbound; the keep-screen-on flag, play event, reporter and
        // listener follow only when bound.
        controllerState = STAT_ENV_PLAYING;
        Logger.d(TAG, "3 controllerState = STAT_ENV_PLAYING");

        if (!isBinded()) return;

        setKeepScreenOn(true);
        sendVideoPlayEvent(true);
        if (videoEventReporter != null)
            videoEventReporter.onResumeEvent(context, playingConfig);
        VideoLogRecorder.RECORDER.addTrace("onResume");
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.onVideoResume();
        }
    }

    @Override
    public void onPause(int stopTime) {
        Logger.d(TAG, "onPause() called.:" + stopTime);
        // A repeated pause report returns here, so the reporter and listener see each pause once.
        if (controllerState == STAT_ENV_PAUSED) {
            Logger.d(TAG, "already paused, return.");
            return;
        }
        controllerState = STAT_ENV_PAUSED;
        // playingConfig is not checked here and may be null when it reaches the reporter.
        if (videoEventReporter != null && context != null) {
            videoEventReporter.onPauseEvent(context, playingConfig, stopTime);
        }

        VideoLogRecorder.RECORDER.addTrace("onPause");
        if (stopTime != PAUSE_NO_CALLBACK) {
            IPlayListener iPlayListener = getPlayListener();
            if (iPlayListener != null) {
                iPlayListener.onVideoPause(stopTime);
            }
        }
    }

    @Override
    public void unbind(Context context) {

    }

    @Override
    public void onSeekStart() {
        Logger.d(TAG, "onSeekStart() called.");
        if (videoEventReporter != null) {
            videoEventReporter.onSeekStartEvent(context);
        }
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.onSeekStart();
        }
        VideoLogRecorder.RECORDER.addTrace("onSeekStart");
    }

    @Override
    public void onSeekComplete(int position) {
        Logger.d(TAG, "onSeekComplete() called.");
        IPlayListener iPlayListener = getPlayListener();
        if (iPlayListener != null) {
            iPlayListener.onSeekComplete();
        }
        VideoLogRecorder.RECORDER.addTrace("onSeekComplete");
    }

    @Override
    public void onPlayingUpdate(int currentPosition, int totalDuration) {
        // Only steps smaller than 1000 count as watched time, so seeks are left out and backward
        // steps count by their size. Example: 5000 to 5250 adds 250; 5250 to 20000 adds nothing.
        int update = Math.abs(currentPosition - mPlayPosition);
        if (update < 1000) {
            mPlayDuration += update;
        }
        Logger.v(TAG, "onPlayingUpdate() called." + "mPlayPosition:" + mPlayPosition + "  position:" + currentPosition + "  duration:" + totalDuration + "  mPlayDuration:" + mPlayDuration);
        mPlayPosition = currentPosition;
    }


    @Override
    public void onCancelDone() {
        if (isBinded()) {
            VideoLogRecorder.RECORDER.addTrace("onCancelDone");
        }
    }

    @Override
    public void onRestoreView() {
        Logger.d(TAG, "onRestoreView called.");
        // Releases through onRelease first, then records the trace.
        onRelease();
        VideoLogRecorder.RECORDER.addTrace("onRestoreView");
    }

    protected void acquireLock() {
        // Acquires the params' wake lock with no timeout and records that this object holds it.
        if (isBinded() && playingConfig.getWakeLock() != null) {
            Logger.d(TAG, "wakelock acquired.");

            PowerManager.WakeLock lock = playingConfig.getWakeLock();
            lock.acquire();
            mHoldingWakeLock = true;
        }
    }

    protected void releaseLock() {
        if (isBinded()) {
            // Releases only a lock this object acquired and that is still held; errors from
            // release are ignored. The holding flag is cleared whenever bound, even with no lock.
            if (playingConfig.getWakeLock() != null && mHoldingWakeLock && playingConfig.getWakeLock().isHeld())
                try {
                    Logger.d(TAG, "wakelock release.");

                    playingConfig.getWakeLock().release();
                } catch (Throwable th) {
                    // ignoring this exception
                }
            mHoldingWakeLock = false;
        }
    }

    protected void setKeepScreenOn(boolean screenOn) {
        if (mTextureView != null) mTextureView.setKeepScreenOn(screenOn);
    }

    protected AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    Logger.e(TAG, "requestAudioFocus focusChange is " + i);
                    // Pauses only for -1 and -2, AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT; a
                    // duckable loss (-3) and any gain leave playback running.
                    if (i < 0 && i > -3) {
                        pause();
                    }
                }
            };

    protected void sendVideoPlayEvent(boolean play) {
        if (isBinded() && videoEventReporter != null) {
            videoEventReporter.sendVideoPlayEvent(play, context, playingConfig, mIsAutoPlay, mComplete);
        }
    }

    public void setVideoPlayListener(IVideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    @Override
    public void stopVideo() {
        // Stops the player directly without changing controllerState.
        mediaPlayerManager.stop();
    }

    @Override
    public  void setPinnedView(View view){
        // Does nothing until params exist; syncPosition then follows the new view.
        if (playingConfig != null){
            playingConfig.setView(view);
        }
    }

    @Override
    public void adjustVideoSize(int width, int height, int bitrate, int frameRate) {
        // The new bitrate and frame rate are stored and then also used as the container size by
        // adjustViewSize.
        if (playingInfo != null) {
            playingInfo.setWidth(width);
            playingInfo.setHeight(height);
            playingInfo.setBitrate(bitrate);
            playingInfo.setFrameRate(frameRate);
            adjustViewSize(playingInfo, false);
        }
    }

    @Override
    public Rect getActiveRect() {
        return activeRegion;
    }

    /**
     * Attached by enterFullScreen; clicks reach the IPlayListener only while bound.
     */
    protected View.OnClickListener surfaceContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("dev_user", "control view onclick");
            IPlayListener playListener = getPlayListener();
            if (playListener != null){
                playListener.onSurfaceViewClicked();
            }
        }
    };

    /**
     * 更新当前播放配置，会重新设置 playListener 和 controller
     */
    @Override
    public void updatePlayingConfig(View targetHolder, IPlayListener iPlayListener, PlayerEnvCallback controllerCallback) {
        // Needs params and an inflated container. The pinned view and listener are replaced even
        // when no new controller callback is given.
        if (playingConfig != null && surfaceViewContainer != null) {
            setPinnedView(targetHolder);
            mPlayListener = iPlayListener;
            playingConfig.setListener(iPlayListener);
            if (controllerCallback != null && controllerCallback.getControllerView() != null && surfaceViewContainer != null) {
                // The old controller view and any old parent of the new one are detached first,
                // because a view can have only one parent.
                View newControllerView = controllerCallback.getControllerView();
                if (mVideoControllerView != null && mVideoControllerView.getParent() != null) {
                    ((ViewGroup) mVideoControllerView.getParent()).removeView(mVideoControllerView);
                }
                if (newControllerView.getParent() != null) {
                    ((ViewGroup) newControllerView.getParent()).removeView(newControllerView);
                }
                // The new controller is sized from the source's bitrate and frame rate, matching
                // the container size from the VideoSource overload.
                surfaceViewContainer.addView(newControllerView, playingInfo.getBitrate(), playingInfo.getFrameRate());
                mVideoControllerView = newControllerView;
                mVideoController = controllerCallback;
                // The new callback gets the current listener and this controller, as
                // initVideoController does for the first one.
                mVideoController.setPlayListener(mPlayListener);
                mVideoController.setPlayerController(this);
            }
        }
    }

    @Override
    public void enableSyncPosition(boolean enable) {
        mEnableSyncPosition = enable;
    }

    @Override
    public void removePinnedView() {
        if (playingConfig != null) {
            // With the pinned view cleared, syncPosition returns early, so the hidden container
            // stays where it was.
            playingConfig.setView(null);
            if (coverView != null)
                coverView.setImageURI("");
            setContainerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateSurfaceViewOption(PlayerOption surfaceViewOption) {
        // Does nothing, not even storing the option, until the layout has been inflated. A
        // disabled cover is hidden here, but an enabled one is shown only by doPlay.
        if (surfaceViewOption != null && coverView != null) {
            mSurfaceViewOption = surfaceViewOption;
            mRoundChildFrameLayout.setEnableRoundCorner(mSurfaceViewOption.isRoundCornerEnabled());
            if (coverView.getVisibility() == View.VISIBLE && !mSurfaceViewOption.isCoverEnabled()) {
                coverView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View getContainerView() {
        return surfaceViewContainer;
    }

    public View getVideoView() {
        return mTextureView;
    }
}
