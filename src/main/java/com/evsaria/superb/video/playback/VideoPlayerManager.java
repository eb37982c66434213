/*
 * Wraps the player and preload services behind one lazily created singleton. The constructor
 * fetches both services from ServiceLocator and starts preloading. Every other method checks for a
 * missing service first and then does nothing or returns null or false. tryPlay and playVideo
 * choose between pausing, resuming and starting, and both hand new playback to startPlay, which
 * builds player parameters and a video source from the model's first one or two URLs.
 * resolveVideoId supplies the id used both to preload a video and to start it, so preloadVideo,
 * cancelPreload and startPlay agree on one key.
 */
package com.evsaria.superb.video.playback;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.IVideoPreloadService;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.UrlUtils;
import com.evsaria.common.utility.Lists;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.view2.VideoHost;

import java.util.List;

/**
 * 负责播放器状态管理
 */

public class VideoPlayerManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static VideoPlayerManager instance;

    /**
     * Every method here checks these services for null before use.
     */
    VideoPlayService playerService;
    IVideoPreloadService preloadService;

    private VideoPlayerManager() {
        playerService = ServiceLocator.getInstance().getService(VideoPlayService.class);
        preloadService = ServiceLocator.getInstance().getService(IVideoPreloadService.class);
        // Preloading starts as soon as the single instance is built.
        startPreloadService();
    }

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public void startPreloadService() {
        if (preloadService != null) {
            preloadService.start();
        }
    }

    public void stopPreloadService() {
        if (preloadService != null) {
            preloadService.close();
        }
    }

    public void preloadVideo(VideoModel videoModel) {
        if (videoModel != null && preloadService != null) {
            List<VideoModel.VideoUrl> urlList = videoModel.getUrlList();
            if (!Lists.isEmpty(urlList)) {
                // Only the first URL is used to derive the id. The task is queued with a null
                // second argument and 1, and cancelPreload must pass the same 1 to find it.
                String url = urlList.get(0).getUrl();
                String codecId = resolveVideoId(url, videoModel);
                preloadService.addTask(codecId, null, 1);
            }
        }
    }

    public void cancelPreload(VideoModel videoModel) {
        if (videoModel != null && preloadService != null) {
            List<VideoModel.VideoUrl> urlList = videoModel.getUrlList();
            if (!Lists.isEmpty(urlList)) {
                String url = urlList.get(0).getUrl();
                String codecId = resolveVideoId(url, videoModel);
                // Looks the handle up by the same id and 1 that preloadVideo used. A model whose
                // uri or first URL changed since preloading resolves to a different id.
                long taskHandle = preloadService.getTaskHandle(codecId, 1);
                preloadService.stopTask(taskHandle);
            }
        }
    }

    /**
     * @param context        当前的context
     * @param videoModel     视频数据model
     * @param videoContainer 视频容器的view
     * @param videoWidth     视频的宽
     * @param videoHeight    视频的高
     * @param videoBitRate   视频的码率
     * @param videoFps       帧率
     * @param playListener   播放监听器
     * @param videoHost      播放管理类
     * @return 是否开始或恢复了播放
     */
    public boolean tryPlay(Context context,
                           VideoModel videoModel,
                           View videoContainer,
                           boolean playWhenReady,
                           boolean reportProgress,
                           long position,
                           int videoWidth,
                           int videoHeight,
                           int videoBitRate,
                           int videoFps,
                           IPlayListener playListener,
                           VideoHost videoHost) {

        if (videoModel == null || playerService == null) {
            return false;
        }

        // If the same model is already bound, a playing video is paused through videoHost and
        // false is returned. A paused, unfinished video is resumed and true is returned. A
        // finished video is left alone and false is returned. videoHost must be non-null for the
        // pause branch.
        if (playerService.hasBind(videoModel)) {
            if (playerService.isPlaying()) {
                videoHost.getPlayerService().getPlayerController().pause();
                return false;
            } else if (!playerService.isComplete()) {
                VideoPlayerManager.getInstance().resume(context);
                return true;
            }
            return false;
        } else {
            // For a different model, the current binding is dropped before this one starts from
            // position 0 in normal screen. The return value is true once startPlay is called,
            // whichever way startPlay exits.
            playerService.unbind(context);
            startPlay(context, videoContainer, videoModel, playWhenReady, reportProgress, videoWidth, videoHeight, videoBitRate, videoFps, playListener, false, videoHost, 0);
            return true;
        }
    }


    public void replayVideo(VideoModel videoModel) {
        if (playerService == null || videoModel == null) {
            return;
        }
        // Replay only applies to the model already bound; for any other model nothing happens.
        if (playerService.hasBind(videoModel)) {
            playerService.replay();
        }
    }

    public void playVideo(Context context,
                          VideoModel videoModel,
                          View videoContainer,
                          boolean playWhenReady,
                          boolean reportProgress,
                          int videoWidth,
                          int videoHeight,
                          int videoBitRate,
                          int videoFps,
                          IPlayListener playListener,
                          VideoHost videoHost,
                          int startTime) {
        if (playerService == null || videoModel == null) {
            return;
        }

        // Unlike tryPlay, this always unbinds and restarts, even for the model already bound, and
        // it passes a start time through.
        playerService.unbind(context);
        startPlay(context, videoContainer, videoModel, playWhenReady, reportProgress, videoWidth, videoHeight, videoBitRate, videoFps, playListener, false, videoHost, startTime);
    }

    private void startPlay(Context context,
                           View videoContainer,
                           VideoModel videoModel,
                           boolean playWhenReady,
                           boolean reportProgress,
                           int videoWidth,
                           int videoHeight,
                           int videoBitRate,
                           int videoFps,
                           IPlayListener playListener,
                           boolean isFullScreen,
                           VideoHost videoHost,
                           int startTime) {
        if (context == null || videoModel == null || videoHost == null || videoModel == null) {
            return;
        }

        List<VideoModel.VideoUrl> urlList = videoModel.getUrlList();
        if (Lists.isEmpty(urlList)) {
            return;
        }
        int size = urlList.size();
        // Adds the current time in epoch seconds to the first URL's expires value and narrows the
        // sum to int.
        int priority = (int) (urlList.get(0).getExpires() + System.currentTimeMillis() / 1000);
        String url = urlList.get(0).getUrl();
        String urlBak = "";
        // The second URL, if any, becomes the backup; with one URL the backup is an empty string.
        if (size > 1) {
            urlBak = urlList.get(1).getUrl();
        }

        // When offline, a remote URL shows a toast and stops here, while a local path still plays.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (UrlUtils.isRemoteUrl(url)) {
                ToastUtils.showResourceDefault(context, R.string.error_network_unavailable);
                return;
            }
        }

        ImageModel coverImage = videoModel.getCoverImage();

        PlayerParams.Builder playerParamsBuilder = new PlayerParams.Builder();
        // Playback always starts muted and not looping. It is never full screen from here, since
        // both callers pass false.
        playerParamsBuilder.setMuted(true)
                .setLooping(false)
                .setFullScreen(isFullScreen);
        // The model itself is set as the tag, and the title is the simple class name of the
        // context.
        playerParamsBuilder.setView(videoContainer)
                .setTag(videoModel)
                .setCoverImage(coverImage)
                .setPosition(startTime)
                .setTitle(context.getClass().getSimpleName())
                .setListener(playListener);
        playerParamsBuilder.setHardwareDecode(playWhenReady);
        PlayerParams params = playerParamsBuilder.build();

        VideoSource.Builder builderSource = new VideoSource.Builder();
        builderSource.setPath(url)
                .setUrl(urlBak)
                .setCodec(resolveVideoId(url, videoModel))
                .setPriority(priority)
                .setHardwareAccelerated(false)
                .setWidth(videoWidth)
                .setHeight(videoHeight)
                .setBitrate(videoBitRate)
                .setFrameRate(videoFps)
                .setMaxRetry((int) videoModel.getDuration());
        VideoSource videoSource = builderSource.build();

        playerService.play(videoSource, params);

    }

    /**
     * Prefers the model's uri. Otherwise it takes the text after video_id= in the URL, up to the
     * next & or the end. Example: a URL ending in ?video_id=v01&t=1 gives v01. With no uri and no
     * video_id= the result is null.
     */
    private String resolveVideoId(String url, VideoModel videoModel) {
        String codecId = null;

        if (videoModel != null && !TextUtils.isEmpty(videoModel.getUri())) {
            codecId = videoModel.getUri();
        } else if (!TextUtils.isEmpty(url)) {
            String filedName = "video_id=";
            int startIndex = url.indexOf(filedName);
            if (startIndex >= 0) {
                codecId = url.substring(startIndex + filedName.length());
            }
            if (!TextUtils.isEmpty(codecId)) {
                int index = codecId.indexOf("&");
                codecId = codecId.substring(0, index < 0 ? codecId.length() : index);
            }
        }
        return codecId;
    }

    public void releaseIfNotFullScreen(Context context, VideoModel videoModel) {
        if (videoModel == null || playerService == null) {
            return;
        }
        // Only the bound model is released, and only outside full screen, so a full-screen player
        // is left untouched.
        if (playerService.hasBind(videoModel) && !playerService.isFullScreen()) {
            releaseVideo(context);
        }
    }

    /**
     * 释放播放器，但不销毁播放器
     */
    public void releaseVideo(Context context) {
        if (playerService == null) {
            return;
        }
        playerService.unbind(context);
        // The pinned view is removed only when the environment for this context exists.
        if (playerService.isEnvSetUp(context)) {
            playerService.removePinnedView();
        }
    }

    /**
     * 调整layout的位置和视频的大小
     */
    public void adjustVideoSize(int videoWidth, int videoHeight, int layoutLeftMargin, int layoutTopMargin) {
        if (playerService == null) {
            return;
        }
        playerService.adjustVideoSize(videoWidth, videoHeight, layoutLeftMargin, layoutTopMargin);
    }

    public void adjustVideoContainerLoc(int top, int bottom, int scrollY) {
        if (playerService == null) {
            return;
        }
        playerService.adjustVideoContainerLoc(top, bottom, scrollY);
    }


    public void setPinnedView(View containerView) {
        if (playerService == null) {
            return;
        }
        playerService.setPinnedView(containerView);
    }

    public View getContainerView() {
        return playerService == null ? null : playerService.getContainerView();
    }


    public void pause() {
        if (playerService == null) {
            return;
        }
        // Pauses only a running, unfinished video, so repeated calls do nothing more.
        if (playerService.isPlaying() && !playerService.isComplete()) {
            playerService.pause();
        }
    }

    public void resume(Context context) {
        if (playerService == null) {
            return;
        }
        // Resumes only when this context's environment is set up and playback is stopped but not
        // finished.
        if (playerService.isEnvSetUp(context) && !playerService.isPlaying() && !playerService.isComplete()) {
            playerService.resume();
        }
    }

    /**
     * 清除播放器环境
     */
    public void cleanEnv(Context context) {
        if (playerService == null) {
            return;
        }
        if (playerService.isEnvSetUp(context)) {
            playerService.cleanEnv(context);
        }
    }

    public void setUpEnv(Context context,
                         FrameLayout containerView,
                         PlayerEnvCallback playerEnvCallback,
                         PlayerOption surfaceViewOption) {
        if (playerService == null) {
            return;
        }
        // Set-up happens once: calling again while the environment exists keeps the earlier
        // container, callback and options.
        if (!playerService.isEnvSetUp(context)) {
            playerService.setUpEnv(context, containerView, playerEnvCallback, surfaceViewOption);
        }
    }

    public boolean isEnvSetUp(Context context) {
        return playerService == null ? false : playerService.isEnvSetUp(context);
    }

    public void setActiveRegion(Rect activeRegion) {
        if (playerService == null) {
            return;
        }
        playerService.setActiveRegion(activeRegion);
    }

    public Rect getActiveRect() {
        return playerService == null ? null : playerService.getActiveRect();
    }


    public boolean onBackPressed() {
        return playerService == null ? false : playerService.onBackPressed();
    }

    public void enableSyncPosition(boolean isSyncPosition) {
        if (playerService == null) {
            return;
        }
        playerService.enableSyncPosition(isSyncPosition);
    }

    public void syncPosition() {
        if (playerService == null) {
            return;
        }
        playerService.syncPosition();
    }


    public boolean hasBind(Object object) {
        return playerService == null ? false : playerService.hasBind(object);
    }

    public void updatePlayingConfig(View videoContainer, IPlayListener playListener, PlayerEnvCallback playerEnvCallback) {
        if (playerService == null) {
            return;
        }
        playerService.updatePlayingConfig(videoContainer, playListener, playerEnvCallback);
    }

    /**
     * Puts the feed's surface option back, as another screen may have set its own.
     */
    public void resetPlayingConfig() {
        updateSurfaceViewOption(new PlayerOption.Builder().buildDefault());
    }

    public void updateSurfaceViewOption(PlayerOption playerOption) {
        if (playerService == null) {
            return;
        }
        playerService.updateSurfaceViewOption(playerOption);
    }

    public IPlayListener getPlayListener() {
        return playerService == null ? null : playerService.getPlayListener();
    }

}
