/*
 * Controls a FeedVideoContentView inside a feed cell. It binds the video and share panel, turns
 * taps into play, replay or navigation to the comments page, and mirrors player events back onto
 * the cover overlays. bindVideo must run first: it stores the context, chooses the video model and
 * builds the combined IPlayListener that playVideo passes to VideoPlayerManager. The playCompleted
 * flag is shared by the tap handlers, the player callbacks and the VideoPlayListener active check.
 * The part also registers itself as the VisibleRectProvider in its ServiceLocator.
 */
package com.evsaria.superb.feedui.docker.part;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.loadmore.state.ValueProvider;
import com.evsaria.android.utils.ServiceLocator;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.ExposureListener;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.feedui.video.VideoPlayHelper;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;
import com.evsaria.superb.feedui.util.ViewUtils;
import com.evsaria.superb.video.PlayStateHelper;
import com.evsaria.superb.video.VideoPlayListener;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.content.FeedVideoContentView;
import com.evsaria.superb.video.content.VideoContentBase;
import com.evsaria.superb.video.playback.PlayEventReporter;
import com.evsaria.superb.video.playback.PlayListeners;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.view2.VideoAttachListener;
import com.evsaria.superb.video.view2.VideoDataView;
import com.evsaria.superb.video.view2.VideoEventReporter;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;

/**
 *
 * Desc: VideoPart是FeedVideoContentView的控制器
 */
public class VideoPart implements FeedCellObserver, VisibleRectProvider {
    private final FeedVideoContentView contentView;
    private VideoModel videoModel;
    private VideoFeedItem videoCell;
    private ServiceLocator serviceManager;
    private VideoEventReporter videoConfig;
    private ControllerContext dockerContext;
    private IPlayListener playerListener;
    private AbsFeedCell feedCell;
    private PlayEventReporter statsReporter;
    private VideoItem detailListener;
    /**
     * True once playback has finished and the end view is showing; cleared on start, on replay, on
     * reset and on each bind. onVideoRelease reads it to decide whether to restore the play
     * button.
     */
    private boolean playCompleted;
    /**
     * Set in bindVideo and consumed by onVideoComplete, which allows at most one automatic replay
     * before the end view appears.
     */
    private boolean autoReplay = false;
    private VideoPlayListener playController;

    private VideoDataView videoCallback;
    private VideoHost videoPlayer;

    public VideoPart(View anchor, ServiceLocator serviceManager) {
        contentView = anchor.findViewById(R.id.feedui_cell_video_content);
        this.serviceManager = serviceManager;
        if (serviceManager != null) {
            // Registered so other parts sharing this locator, such as TextPart, can fetch the
            // cover bounds and call onAttach and onPause before navigating.
            serviceManager.register(VisibleRectProvider.class, this);
        }
    }

    /**
     * Every handler first returns if ForbidTouchHandler forbids touches for the cell.
     */
    VideoContentBase.VideoContentListener contentListener = new VideoContentBase.VideoContentListener() {
        @Override
        public void onCoverClick() {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }
            // If the manager is not bound to this model and playback has not completed, the tap
            // releases other playback and asks for this video through pauseVideo. Otherwise it
            // behaves like a background tap and opens comments.
            if (!VideoPlayerManager.getInstance().hasBind(videoModel) && !playCompleted) {
                VideoPlayerManager.getInstance().releaseVideo(dockerContext.getActivity());
                pauseVideo();
            } else {
                onBackgroundClick();
            }
        }

        @Override
        public void onCoverDoubleTap(MotionEvent e) {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }
        }

        @Override
        public void onBackgroundClick() {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }
            // onAttach first hands the cover view and the bound VideoItem to the attach listener;
            // then the cover's bounds go into the detail bundle.
            onAttach();
            final Rect rect = getVisibleRect();
            DetailBundleBuilder detailBuilder = DetailBundleBuilder.obtain();
            detailBuilder.setClickArea("content");
            detailBuilder.setVideoRect(rect);
            // Only a model the manager is not bound to triggers the release; a video already bound
            // here is not released before navigation.
            if (!VideoPlayerManager.getInstance().hasBind(videoModel)) {
                VideoPlayerManager.getInstance().releaseVideo(dockerContext.getActivity());
                pauseVideo();
            }
            FeedRouter.openComments(dockerContext, feedCell.getCellId(), detailBuilder);
        }

        @Override
        public void onBackgroundDoubleTap(MotionEvent e) {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }
        }

        @Override
        public void onPlayClick() {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }

            if (statsReporter != null) {
                // A manual play tap sets the stats reporter's auto-play flag to false; pauseVideo
                // sets it back to true.
                statsReporter.setAutoPlayEnabled(false);
            }

            // Without a network, only a toast is shown and nothing is played.
            if (!NetworkUtils.isNetworkAvailable(dockerContext)) {
                ToastUtils.showResourceDefault(dockerContext.getBaseContext(), R.string.network_unavailable);
            } else {
                if(videoCallback != null) {
                    videoCallback.hideLoading();
                }
                playVideo();
            }
        }

        @Override
        public void onReplayClick() {
            if (ForbidTouchHandler.INSTANCE.isTouchForbidden(dockerContext, feedCell)) {
                return;
            }
            // A model the manager is not bound to goes through the full play path; a bound model
            // is replayed in place.
            if (!VideoPlayerManager.getInstance().hasBind(videoModel)) {
                onPlayClick();
            } else {
                VideoPlayerManager.getInstance().replayVideo(videoModel);
            }
        }
    };

    ExposureListener getPartCallback() {
        if (serviceManager != null) {
            return serviceManager.get(ExposureListener.class);
        }
        return null;
    }

    public void bindVideo(ControllerContext context, VideoFeedItem videoCell, int width, int height,
                          AbsFeedCell feedCell, VideoItem listener) {
        this.feedCell = feedCell;
        if (videoCell != null) {
            this.videoCell = videoCell;
            // Quality falls back from high to mid to low. If all three are null, videoModel stays
            // null and playVideo's null check skips playing.
            videoModel = videoCell.getVideoHigh();
            if (videoModel == null) {
                videoModel = videoCell.getVideoMid();
            }
            if (videoModel == null) {
                videoModel = videoCell.getVideoLow();
            }
            // This check uses the fully qualified VideoPlayerManager, a different class from the
            // imported playback one. Preloading happens only while that class reports a playing or
            // prepared video.
            if (com.evsaria.superb.video.VideoPlayerManager.getInstance().isPlaying()
                    || com.evsaria.superb.video.VideoPlayerManager.getInstance().isPrepared()) {
                VideoPlayerManager.getInstance().preloadVideo(videoModel);
            }
        }
        dockerContext = context;
        detailListener = listener;

        videoConfig = context.getController(VideoEventReporter.class);

        contentView.setVideoData(videoModel, width, height);
        // Each bind starts as not completed, so a recycled view does not keep the previous end
        // state.
        playCompleted = false;
        if (videoModel != null && this.videoCell != null && this.videoCell.getShare() != null) {
            // Videos no longer than VideoPlayerManager.defaultMargin get one automatic replay on
            // completion; see onVideoComplete.
            autoReplay = videoModel.getDuration() <= com.evsaria.superb.video.VideoPlayerManager.defaultMargin;
            boolean isLandscapeVideo = videoModel.getWidth() > videoModel.getHeight();
            // The share icon is sized at 32dp and the spacing at 20dp, both converted to pixels.
            contentView.setShareIconWh((int) UIUtils.dip2Px(dockerContext, 32));
            contentView.setSpacing((int) UIUtils.dip2Px(dockerContext, 20));
            // A cell with status 4 passes a null share model to showShare.
            ShareModel shareModel = this.videoCell.getStatus() == 4 ? null : this.videoCell.getShare();
            contentView.showShare(dockerContext.getActivity(), shareModel, new ShareStateListener() {
                @Override
                public void onItemSelected(ShareItem shareItem) {

                }

                @Override
                public void onItemStateChanged(ShareItem shareItem, boolean isActivated, int position) {
                    ExposureListener partCallback = getPartCallback();
                    if (partCallback != null) {
                        partCallback.onExpose();
                    }
                    if (statsReporter != null) {
                        statsReporter.reportShare(shareItem);
                    }
                }

                @Override
                public void onPanelVisibilityChanged(boolean visible) {

                }
            }, isLandscapeVideo);
        }
        contentView.setVideoContentListener(contentListener);

        videoPlayer = context.getController(VideoHost.class);
        videoCallback = context.getController(VideoDataView.class);
        statsReporter = new PlayEventReporter(videoConfig);
        // The active check reads playCompleted at call time through this callback, not a copy
        // taken at bind time.
        playController = new VideoPlayListener(videoPlayer, videoModel, new VideoPlayListener.ActiveCheck() {
            @Override
            public boolean isActive() {
                return playCompleted;
            }
        });

        if (this.videoCell != null) {
            // Duration is first taken from the cell and then overwritten by the model's duration
            // when a model exists.
            statsReporter.setItemId(String.valueOf(this.videoCell.getItemId()));
            statsReporter.setChannelId(String.valueOf(this.videoCell.getRequestId()));
            statsReporter.setDurationSeconds((int) this.videoCell.getDuration());
        }
        if (videoModel != null) {
            statsReporter.setVideoId(videoModel.getUri());
            statsReporter.setDurationSeconds((int) videoModel.getDuration());
        }

        // The five listeners are merged into one, which playVideo and restoreVideoState hand to
        // the manager.
        playerListener = PlayListeners.combine(playController, playListener, videoPlayer.getPlayerService(),
                statsReporter, VideoPlayHelper.Companion.forContext(context).getPlayListener());

        ValueProvider provider = context.getController(ValueProvider.class);
        // The loading state is shown when no ValueProvider exists or its value is 0.
        if(provider == null || provider.getValue()==0) {
            if (videoCallback != null) {
                videoCallback.showLoading();
            }
        }
    }

    private IPlayListener playListener = new IPlayListener.Stub() {
        @Override
        public void onVideoStart() {
            playCompleted = false;
            contentView.hidePlayButton();
            contentView.hideDuration();
            contentView.hideEndView();
        }

        @Override
        public void onVideoComplete() {
            if (videoModel != null) {
                String uri = videoModel.getUri();
                // A play count above 1 for this URI cancels the automatic replay.
                if (PlayStateHelper.INSTANCE.getPlayCountFor(uri) > 1) {
                    autoReplay = false;
                }
                // Example: a short video finishing with a play count not above 1 consumes
                // autoReplay, posts showVideo and returns without the end view. The next
                // completion finds autoReplay false, shows the end view and sets playCompleted.
                if (autoReplay) {
                    autoReplay = false;
                    if (VideoSizeUtils.hasValidSize(videoModel)) {
                        // Posted, so showVideo runs on the view's thread after this callback
                        // returns.
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (videoCallback != null) {
                                    videoCallback.showVideo(videoModel);
                                }
                            }
                        });
                    }
                    return;
                }
            }
            contentView.hidePlayButton();
            contentView.hideDuration();
            contentView.showEndView();
            playCompleted = true;
        }

        @Override
        public void onReplay() {
            playCompleted = false;
        }

        @Override
        public void onVideoRelease() {
            // After a completed play the end view stays, and the play button and duration remain
            // hidden.
            if (!playCompleted) {
                contentView.showPlayButton();
                contentView.showDuration();
            }
        }
    };

    public void replayVideo() {
        // Cleared before the size check, so automatic replay is disabled even when the method
        // returns early.
        autoReplay = false;
        if (!VideoSizeUtils.hasValidSize(videoModel)) {
            return;
        }
        // Releases the player unless it is full screen, cancels any preload and puts the cover
        // back into its ready-to-play look.
        VideoPlayerManager.getInstance().releaseIfNotFullScreen(dockerContext.getActivity(), videoModel);
        VideoPlayerManager.getInstance().cancelPreload(videoModel);
        playCompleted = false;
        contentView.showPlayButton();
        contentView.showDuration();
        contentView.hideEndView();
    }

    public void pauseVideo() {
        // Marks the next play as automatic, then goes through playVideo.
        if (statsReporter != null) {
            statsReporter.setAutoPlayEnabled(true);
        }
        playVideo();
    }

    public void playVideo() {
        // Plays only with a valid size, a stored context and either no cell or a feed state of 0
        // or 2. Playback starts from the saved position for this URI.
        if (VideoSizeUtils.hasValidSize(videoModel) && dockerContext != null
                && (videoCell == null || videoCell.getFeedState() == 0 || videoCell.getFeedState() == 2)) {
            int width = contentView.getVideoWidth();
            int height = contentView.getVideoHeight();
            // The mute default comes from the fully qualified manager; the view's measured width
            // and height are passed for both size pairs.
            boolean muted = com.evsaria.superb.video.VideoPlayerManager.getInstance().isMuteByDefault();
            if (videoModel != null) {
                VideoPlayerManager.getInstance().playVideo(dockerContext.getActivity(), videoModel,
                        contentView.getCoverView(), muted, true, width, height, width, height, playerListener,
                        videoPlayer, PlayStateHelper.INSTANCE.getSavedPosition(videoModel.getUri()));
            }
        }
    }


    public View getVideoView() {
        return contentView;
    }


    public boolean isVideoPlaying() {
        // Reports playing only when the shared manager is bound to this model, so another cell's
        // playback reads as false here.
        return VideoSizeUtils.hasValidSize(videoModel)
                && videoPlayer != null
                && videoPlayer.getPlayerService() != null
                && videoPlayer.getPlayerService().getPlayerController() != null
                && VideoPlayerManager.getInstance().hasBind(videoModel)
                && videoPlayer.getPlayerService().getPlayerController().isPlaying();
    }

    public boolean isPlayCompleted() {
        return playCompleted;
    }

    public boolean isVideoStarted() {
        // Same chain as isVideoPlaying but without the size check, and it asks the controller for
        // isStarted instead.
        return videoPlayer != null
                && videoPlayer.getPlayerService()!=null
                && videoPlayer.getPlayerService().getPlayerController()!=null
                && VideoPlayerManager.getInstance().hasBind(videoModel)
                && videoPlayer.getPlayerService().getPlayerController().isStarted();
    }

    public void restoreVideoState() {
        if (contentView == null || playerListener == null || videoPlayer == null || videoModel == null
                || videoPlayer.getPlayerService() == null) {
            return;
        }
        // Rebinds the manager's playing config to this view's cover, listener and player service.
        // Then, only if this model is the current URI, it replays the saved state onto the view.
        VideoPlayerManager.getInstance().resetPlayingConfig();
        if (videoPlayer.getPlayerService().getPlayerController() != null) {
            videoPlayer.getPlayerService().getPlayerController().setIsMute(com.evsaria.superb.video.VideoPlayerManager.getInstance().isMuteByDefault());
        }

        VideoPlayerManager.getInstance().updatePlayingConfig(contentView.getCoverView(), playerListener, videoPlayer.getPlayerService());

        String videoUri = videoModel.getUri();
        if (videoUri != null && videoUri.equals(PlayStateHelper.INSTANCE.getCurrentUri())) {
            PlayStateHelper.VideoState state = PlayStateHelper.INSTANCE.getStateFor(videoUri);
            if (state != null) {
                switch (state) {
                    // The four saved states map as follows: play runs the start callbacks, pause
                    // resumes the controller, complete runs the completion path (which may consume
                    // autoReplay), and release asks for a new play through pauseVideo.
                    case STATE_PLAY:
                        if (playListener != null) {
                            playListener.onVideoStart();
                        }
                        if (videoPlayer.getPlayerService() != null) {
                            videoPlayer.getPlayerService().onVideoStart();
                        }
                        break;
                    case STATE_PAUSE:
                        videoPlayer.getPlayerService().getPlayerController().resume();
                        break;
                    case STATE_PLAY_COMPLETE:
                        if (playListener != null) {
                            playListener.onVideoComplete();
                        }
                        if (videoPlayer.getPlayerService() != null) {
                            videoPlayer.getPlayerService().onVideoComplete();
                        }
                        break;
                    case STATE_RELEASE:
                        pauseVideo();
                        break;
                }
            }
        }
    }


    @Override
    public Rect getVisibleRect() {
        if (contentView != null) {
            // Null when the content view is missing; otherwise the cover view's bounds as computed
            // by ViewUtils.
            return ViewUtils.getViewBounds(contentView.getCoverView());
        }
        return null;
    }

    @Override
    public void onAttach() {
        if (dockerContext != null) {
            VideoAttachListener videoAttachListener = dockerContext.getController(VideoAttachListener.class);
            if (videoAttachListener != null) {
                // Passes the cover view and the VideoItem given to bindVideo.
                videoAttachListener.onViewAttached(contentView.getCoverView());
                videoAttachListener.onVideoItemBound(detailListener);
            }
        }
    }

    @Override
    public void onDetach() {
        // Detaching resets the view to its ready-to-play state through replayVideo.
        replayVideo();
    }

    @Override
    public void onResume() {
        if(videoCallback!=null) {
            videoCallback.showLoading();
        }
    }

    @Override
    public void onPause() {
        // TextPart calls this just before opening comments; when the manager is not bound to this
        // model, it calls playVideo.
        if (videoModel != null && !VideoPlayerManager.getInstance().hasBind(videoModel)) {
            playVideo();
        }
    }

    @Override
    public void onCellChanged(long groupId, long itemId, AbsFeedCell cell, int changeType) {
        // Any cell change only shows the loading state, and only when a VideoDataView exists.
        if(videoCallback != null) {
            videoCallback.showLoading();
        }
    }
}
