/*
 * Implements the media preview service on top of a VideoPlayService and an IVideoEditService, each
 * created lazily through ServiceManager. attachVideoPlayer must run before playVideoInView,
 * because playback does nothing while the player is null. Setup of the player environment is
 * skipped when it is already in place for the given context. releasePlayer removes that
 * environment but keeps the player object, so a later attach sets it up again. cutVideo forwards
 * editing requests to the edit service and passes results back through a null-tolerant callback.
 */
package com.evsaria.android.base.video2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_chooser.MediaPreviewService;
import com.evsaria.android.i_videoeditor.IVideoCutCallback;
import com.evsaria.android.i_videoeditor.IVideoEditService;
import com.evsaria.android.i_videoeditor.VideoCutParam;
import com.evsaria.ies.servicemanager.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class VideoController implements MediaPreviewService {

    /**
     * Null until attachVideoPlayer succeeds; playVideoInView and init do nothing while it is null.
     */
    private VideoPlayService player;
    private IVideoEditService videoEditService;

    @Override
    public void attachVideoPlayer(Context context, FrameLayout container, PlayerEnvCallback downEvent) {
        if (player == null) {
            // If ServiceManager returns null, the rest is skipped, and creation is retried on the
            // next attach.
            player = ServiceManager.create(VideoPlayService.class, context);
        }
        if (player != null) {
            // An environment already set up for this context is left as it is, so a repeated
            // attach does not move it to a new container.
            if (player.isEnvSetUp(context)) {
                return;
            }
            // The environment-level option is non-looping and unmuted; playInternal supplies its
            // own muted, looping parameters for each play.
            PlayerOption playerOption = new PlayerOption.Builder().setLooping(false).setMuted(false).build();
            player.setUpEnv(context, container, downEvent, playerOption);
        }
    }

    @Override
    public void playVideoInView(Context context, View gifVideoView, int videoWidth, int videoHeight,
                                String url, IPlayListener IPlayListener) {
        if (player != null) {
            playInternal(context, gifVideoView, videoWidth, videoHeight, url, IPlayListener);
        }
    }

    @Override
    public void init(Context context) {
        if (player != null) {
            player.stopVideo();
        }
    }

    private void playInternal(Context context, View gifVideoView, int videoWidth, int videoHeight,
                              String url, IPlayListener IPlayListener) {
        // The preview plays muted and looping. The URL also serves as the video id and the only
        // image URL, and the source is marked local.
        if (player != null) {
            // The single URL becomes the image list for ImageModel, which is then used as the
            // cover image.
            List<String> urls = new ArrayList<>();
            urls.add(url);
            ImageModel model = new ImageModel(urls);
            PlayerParams.Builder builder = new PlayerParams.Builder();
            builder.setMuted(true)
                    .setLooping(true)
                    .setView(gifVideoView)
                    .setTag(gifVideoView)
                    .setCoverImage(model)
                    .setListener(IPlayListener)
                    .setTitle(context.getClass().getSimpleName());

            PlayerParams params = builder.build();

            VideoSource.Builder builder1 = new VideoSource.Builder();

            VideoSource videoSource = builder1
                    .setPath(url)
                    .setUrl(url)
                    .setCodec(url)
                    .setHardwareAccelerated(true)
                    .setWidth(videoWidth)
                    .setHeight(videoHeight)
                    .build();
            player.play(videoSource, params);
        }
    }

    @Override
    public void releasePlayer(Context context) {
        // Cleanup happens only when the environment is set up for this context; otherwise the call
        // does nothing.
        if (player != null && player.isEnvSetUp(context)) {
            player.cleanEnv(context);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void cutVideo(final Context context, VideoCutParam param, final IVideoCutCallback callback) {
        if (videoEditService == null) {
            // Created lazily once. If creation fails, no cut happens and the caller's callback is
            // never invoked.
            videoEditService = ServiceManager.create(IVideoEditService.class);
        }
        if (videoEditService != null) {
            // init runs before every cut, each time with a new VideoEditLogger.
            videoEditService.init(new VideoEditLogger());
            // The wrapper callback lets callers pass null for the callback; results are then
            // discarded.
            videoEditService.cut(context, param, new IVideoCutCallback() {
                @Override
                public void onCutSuccess(long duration) {
                    if (callback != null) {
                        callback.onCutSuccess(duration);
                    }
                }

                @Override
                public void onCutFailed() {
                    if (callback != null) {
                        callback.onCutFailed();
                    }
                }
            });
        }
    }

    @Override
    public String getCachePath() {
        return "com.evsaria.android.superb.file_provider";
    }
    @Override
    public String getTempPath() {
        return "superb";
    }
}
