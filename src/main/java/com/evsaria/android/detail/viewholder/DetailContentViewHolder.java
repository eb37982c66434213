/*
 * Binds one detail-page row that shows either an image post or a video post, and drives playback
 * of the video through a shared VideoPlayerManager. Image posts go through setFeedCell then
 * bindData. Video posts go through bindVideo (picks the model and measures the screen),
 * initVideoService and setupPlayer (build the reporter and the combined play callback),
 * setPageListener, then setupVideo (layout, share panel, listeners). A single isContentBound flag
 * makes whichever of bindData or setupVideo runs first lay out the content, and later calls skip
 * layout. Player callbacks, scroll visibility and release keep the play button, end view, mute
 * state and panel values in step.
 */
package com.evsaria.android.detail.viewholder;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.ControllerContext;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.detail.action.DetailRouter;
import com.evsaria.android.detail.action.FeedActions;
import com.evsaria.android.detail.action.MentionTextHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.uikit.widget.GifPlayController;
import com.evsaria.android.uikit.widget.MultiImageView;
import com.evsaria.android.utils.DeviceScreenUtils;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.CollectionUtils;
import com.evsaria.superb.video.PlayStateHelper;
import com.evsaria.superb.video.VideoConstants;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.content.DetailVideoContentView;
import com.evsaria.superb.video.content.VideoContentBase;
import com.evsaria.superb.video.playback.DiggAnimationManager;
import com.evsaria.superb.video.playback.PlayEventReporter;
import com.evsaria.superb.video.playback.PlayListeners;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.ProgressControllerListener;
import com.evsaria.superb.video.view2.VideoEventReporter;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoPanel;
import com.evsaria.superb.video.view2.VideoPlayListener;
import com.evsaria.superb.video.view2.VisibleVideo;

import java.util.ArrayList;

public class DetailContentViewHolder extends RecyclerView.ViewHolder implements VisibleVideo {

    /**
     * Supplies resources, the hosting activity and controller lookup. It is set once in the
     * constructor and used by every path.
     */
    private ControllerContext detailContext;

    private View rootView;
    /**
     * Context passed to bindVideo, used only to look up the VideoPanel and VideoHost controllers
     * and for the notch check.
     */
    private ControllerContext featureProvider;
    private VideoPanel videoFeatureController;
    private VideoHost playerService;
    /**
     * The screen and bar sizes below are measured in bindVideo. They stay 0 until that runs, and
     * setupVideo and onVisibilityChanged read them.
     */
    private int screenWidth;
    private int contentWidth;
    private int contentHeight;
    private int titleBarHeight;
    private int bottomBarHeight;
    /**
     * One-shot guard shared by bindData and setupVideo. Once either sets it, neither lays out
     * content again, including for the other media type.
     */
    private boolean isContentBound = false;
    public MultiImageView imageView;
    /**
     * Set only by bindVideo, so it reports whether video binding has happened, not image binding.
     */
    private boolean isBound;
    private ImageFeedItem feedCell;
    private DetailVideoContentView videoContentView;
    private TextView headerContentText;
    private TextView pushTimeText;
    private VideoFeedItem feedItem;
    /**
     * True when the scaled video is taller than wide. The fullscreen callbacks then leave the top
     * margin untouched.
     */
    private boolean isLandscape;
    private DiggAnimationManager videoPlayerHelper;
    private TimeFormatter timeFormatter;
    private com.evsaria.superb.video.VideoPlayListener playController;
    private VideoEventReporter serviceLocator;
    private PlayEventReporter videoStateTracker;
    /**
     * True from completion until the next start or replay. It is also what the ActiveCheck built
     * in setupPlayer returns, and it keeps the end view shown in onVideoRelease.
     */
    private boolean isVideoCompleted;
    private VideoModel videoModel;
    private VideoPlayListener pageListener;
    /**
     * Combined listener built in setupPlayer and handed to every play call. It stays null until
     * then, and release returns early while it is null.
     */
    private IPlayListener playerCallback;

    /**
     * Looks up the child views once. The layout must contain all four ids, since later code uses
     * these views without null checks.
     */
    public DetailContentViewHolder(View view, ControllerContext detailContext) {
        super(view);
        this.rootView = view;
        this.detailContext = detailContext;
        this.videoContentView = view.findViewById(R.id.detail_video_content_view);
        this.headerContentText = view.findViewById(R.id.detail_header_content_tv);
        this.imageView = view.findViewById(R.id.detail_content_img_view);
        this.pushTimeText = view.findViewById(R.id.detail_push_time_tv);
        this.timeFormatter = new TimeFormatter(this.detailContext);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Fluent setter. It must run before bindData and before any image click, which read feedCell
     * directly.
     */
    public DetailContentViewHolder setFeedCell(ImageFeedItem feedCell) {
        this.feedCell = feedCell;
        return this;
    }

    /**
     * The GIF controller is restarted on every call when thumbnails exist, while the layout block
     * below runs only on the first call.
     */
    public void bindData() {
        if (!CollectionUtils.isEmpty(feedCell.getMultiThumb())) {
            imageView.getGifPlayController().play();
        }
        if (!isContentBound) {
            isContentBound = true;
            videoContentView.setVisibility(View.GONE);

            // Left, top and right paddings for the header text come from dimension resources and
            // are truncated to whole pixels.
            int leftPadding = (int)detailContext.getResources().getDimension(R.dimen.detail_context_margin_left);
            int topPadding = (int)detailContext.getResources().getDimension(R.dimen.detail_context_margin_top);
            int rightPadding = (int)detailContext.getResources().getDimension(R.dimen.detail_context_margin_right);

            if(!CollectionUtils.isEmpty(feedCell.getMultiThumb())) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImages(ImageModel.transformImageInfoList(feedCell.getMultiThumb()),
                        ImageModel.transformImageInfoList(feedCell.getMultiImage()));
                imageView.getGifPlayController().setPlaybackListener(new GifPlayController.PlaybackListener() {
                    @Override
                    public void onFrame(boolean playing, String imageUrl, int frame) {
                        if (playing) {
                            DetailAppLog.logPlayGif(imageUrl, "auto");
                        }
                    }
                });
                // With images shown, the header uses the plain top padding.
                headerContentText.setPadding(leftPadding, topPadding, rightPadding,0);
            } else {
                imageView.setVisibility(View.GONE);
                // With no images, the title bar height is added to the top padding. For example, a
                // top of 16px with a bar of 48px gives 64px.
                int titleBarHeight = (int)detailContext.getResources().getDimension(R.dimen.title_bar_height);
                headerContentText.setPadding(leftPadding, topPadding + titleBarHeight, rightPadding,0);
            }

            imageView.setOnItemViewClickListener(imageClickListener);

            // Without hashtag data the text is shown as-is, or hidden when empty. With hashtag
            // data MentionTextHelper renders it and visibility is left unchanged.
            if(CollectionUtils.isEmpty(feedCell.getHashtagSchema())) {
                if(StringUtils.isEmpty(feedCell.getText())) {
                    headerContentText.setVisibility(View.GONE);
                } else {
                    headerContentText.setVisibility(View.VISIBLE);
                    headerContentText.setText(feedCell.getText());
                }
            } else {
                MentionTextHelper.setLinkedText(feedCell.getText(), headerContentText, detailContext,
                        feedCell.getHashtagSchema(), feedCell.getItemId());
            }

            pushTimeText.setText(timeFormatter.format(feedCell.getCreateTime()));
        }
    }

    public boolean isBound() {
        return isBound;
    }

    /**
     * Picks the highest-quality model present, in the order high, mid, low, so videoModel can
     * still be null. A null item keeps any earlier feedItem and model.
     */
    public DetailContentViewHolder bindVideo(VideoFeedItem item, ControllerContext featureProvider) {
        isBound = true;
        videoPlayerHelper = new DiggAnimationManager(detailContext);
        this.featureProvider = featureProvider;
        if (item != null) {
            feedItem = item;
            videoModel = feedItem.getVideoHigh();
            if (videoModel == null) {
                videoModel = feedItem.getVideoMid();
            }
            if (videoModel == null) {
                videoModel = feedItem.getVideoLow();
            }
        }
        if (this.featureProvider != null) {
            videoFeatureController = this.featureProvider.getController(VideoPanel.class);
            playerService = this.featureProvider.getController(VideoHost.class);
        }
        titleBarHeight = (int) detailContext.getResources().getDimension(R.dimen.detail_title_bar_height);
        bottomBarHeight = (int) detailContext.getResources().getDimension(R.dimen.detail_bottom_bar_height);
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // On a notched screen the visible top is subtracted. For example, a visible bottom of 2280
        // and a top of 80 give a contentHeight of 2200.
        contentHeight = DeviceScreenUtils.INSTANCE.getVisibleBottom(detailContext.getActivity());
        if (DeviceScreenUtils.INSTANCE.hasNotch(featureProvider)) {
            contentHeight = contentHeight - DeviceScreenUtils.INSTANCE.getVisibleTop(detailContext.getActivity());
        }
        // contentWidth is set to contentHeight, so the later cover target is screenWidth by the
        // content height.
        contentWidth = contentHeight;
        return this;
    }

    public DetailContentViewHolder setPageListener(VideoPlayListener pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    /**
     * Runs its layout only if bindData has not already set isContentBound. The sizes stay 0 when
     * no model was found.
     */
    public void setupVideo() {
        if (!isContentBound) {
            isContentBound = true;

            int videoWidth = 0;
            int videoHeight = 0;
            if (videoModel != null) {
                videoWidth = videoModel.getWidth();
                videoHeight = videoModel.getHeight();
                // Marks videos no longer than SHORT_VIDEO_DURATION. onVideoComplete replays such a
                // video once automatically.
                isShortVideo = videoModel.getDuration() <= VideoConstants.SHORT_VIDEO_DURATION;
            }
            if (CollectionUtils.isEmpty(feedItem.getHashtagSchema())) {
                if(android.text.TextUtils.isEmpty(feedItem.getText())) {
                    headerContentText.setVisibility(View.GONE);
                } else {
                    headerContentText.setVisibility(View.VISIBLE);
                    headerContentText.setText(feedItem.getText());
                }
            } else {
                MentionTextHelper.setLinkedText(feedItem.getText(), headerContentText, detailContext,
                        feedItem.getHashtagSchema(), feedItem.getItemId());
            }
            pushTimeText.setText(timeFormatter.format(feedItem.getCreateTime()));
            imageView.setVisibility(View.GONE);
            contentWidth = contentHeight;
            // Scales the source size to cover the screenWidth by contentHeight area. Index 0 is
            // the resulting width and index 1 the height, and these decide the layout branch
            // below.
            int[] videoSize = VideoSizeUtils.scaleToCover(new int[]{videoWidth, videoHeight},
                    new int[]{screenWidth, contentWidth});
            // For a tall result, both panel values start at 0. If it also fills the content
            // height, the player is padded by the bottom bar height. A wide result is pushed below
            // the title bar and both values are set to 255.
            if (videoSize[1] > videoSize[0]) {
                isLandscape = true;
                if (videoFeatureController != null) {
                    videoFeatureController.setProgress(0);
                }
                if (videoSize[1] >= contentHeight) {
                    if (playerService != null) {
                        if (playerService.getPlayerService() != null) {
                            playerService.getPlayerService().setBottomPadding(bottomBarHeight);
                        }
                    }
                    if (videoFeatureController != null) {
                        videoFeatureController.setBufferProgress(0);
                        videoFeatureController.setProgress(0);
                    }
                }
            } else {
                setVideoTopMargin(titleBarHeight);
                if (videoFeatureController != null) {
                    videoFeatureController.setBufferProgress(255);
                    videoFeatureController.setProgress(255);
                }
            }
            updatePlayButtonSize(videoSize[0], videoSize[1]);
            // The height passed excludes the bottom bar, so the content view fits above it.
            videoContentView.bindVideoWithPlayBtnSize(videoModel, screenWidth, contentWidth, contentHeight - bottomBarHeight);
            if (videoModel != null && feedItem != null) {
                // The share panel is added only when the item carries share data. A state change
                // clears the item in FeedActions and reports the share when a reporter exists.
                if (feedItem.getShare() != null) {
                    videoContentView.setShareIconWh((int) UIUtils.dip2Px(detailContext, 44));
                    videoContentView.setSpacing((int) UIUtils.dip2Px(detailContext, 18));
                    videoContentView.showShare(detailContext.getActivity(), feedItem.getShare(),
                            new ShareStateListener() {
                                @Override
                                public void onItemSelected(ShareItem item) {
                                }

                                @Override
                                public void onItemStateChanged(ShareItem item, boolean isSelected, int extraFrom) {
                                    FeedActions.INSTANCE.clearItem(feedItem.getItemId());
                                    if (videoStateTracker != null && item != null) {
                                        videoStateTracker.reportShare(item);
                                    }
                                }


                                @Override
                                public void onPanelVisibilityChanged(boolean visible) {
                                }
                            });
                }
            }
            imageView.setVisibility(View.GONE);
            videoContentView.setVisibility(View.VISIBLE);
            videoContentView.setVideoContentListener(videoContentListener);

            // Rotation to landscape is allowed only when the displayed video is wider than tall. A
            // square video counts as not wider.
            if(videoContentView.getVideoHeight() >= videoContentView.getVideoWidth()) {
                playerService.getPlayerService().setLandscapeAllowed(false);
            } else {
                playerService.getPlayerService().setLandscapeAllowed(true);
            }

            // Registers this holder with the page listener so that it can control playback of this
            // row.
            if (pageListener != null) {
                pageListener.bindItem(this);
            }
        }
    }

    /**
     * A taller-than-wide size gets the large play icon and anything else the small one. The width
     * goes to the content view and, if the player environment implements
     * ProgressControllerListener, to it as well.
     */
    private void updatePlayButtonSize(int videoWidth, int videoHeight) {
        int buttonWidth;
        if (videoWidth < videoHeight) {
            buttonWidth = (int) detailContext.getResources().getDimension(R.dimen.video_play_ic_width_large);
        } else {
            buttonWidth = (int) detailContext.getResources().getDimension(R.dimen.video_play_ic_width_small);
        }
        if (videoContentView != null) {
            videoContentView.setVideoPlayBtnWh(buttonWidth);
        }
        if (playerService != null) {
            PlayerEnvCallback envCallback = playerService.getPlayerService();
            if (envCallback != null) {
                if (envCallback instanceof ProgressControllerListener) {
                    ProgressControllerListener listener = (ProgressControllerListener) envCallback;
                    listener.setPlayButtonSize(buttonWidth);
                }
            }
        }
    }

    /**
     * Only the top margin changes, and the other margins are copied from the current params.
     * VideoPlayerManager is asked to sync position after the move. Nothing happens when the view
     * has no margin params.
     */
    private void setVideoTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams video = VideoSizeUtils.getMarginParams(videoContentView);
        if (video != null) {
            VideoSizeUtils.setMargins2(videoContentView,
                    video.leftMargin,
                    topMargin,
                    video.rightMargin,
                    video.bottomMargin);
            VideoPlayerManager.getInstance().syncPosition();
        }
    }

    /**
     * Acts only for videos whose model height exceeds their width, with a panel and host present.
     * It drives the player bottom padding and the two panel values from where the visible area
     * ends.
     */
    @Override
    public void onVisibilityChanged(Rect visibleRect, boolean followScroll) {
        if (videoFeatureController != null && videoModel != null && playerService != null
                && videoModel.getHeight() > videoModel.getWidth()) {
            View bottomBar = videoFeatureController.getVideoView();
            // The global visible rect is read only while the view is attached, because the bar's
            // top edge is compared against visibleRect.
            if (bottomBar.isAttachedToWindow()) {
                Rect bottomBarRect = new Rect();
                bottomBar.getGlobalVisibleRect(bottomBarRect);
                int bottomBarTop = bottomBarRect.top;
                // When the visible area ends above the bar, the padding is removed. Otherwise it
                // is set to the bottom bar height.
                if (visibleRect.bottom < bottomBarTop) {
                    if (playerService.getPlayerService().getBottomPadding() != 0) {
                        playerService.getPlayerService().setBottomPadding(0);
                    }
                } else if (visibleRect.bottom >= bottomBarTop) {
                    playerService.getPlayerService().setBottomPadding(bottomBarHeight);
                }
                // both values are scaled to 0..255 by where the visible area ends
                int topValue = visibleRect.bottom > titleBarHeight * 2 ? 0
                        : visibleRect.bottom < titleBarHeight ? 255
                        : (int) ((float) (titleBarHeight * 2 - visibleRect.bottom) / titleBarHeight * 255.0F);
                // Example with a bottom bar of 120: a bar bottom 60px below the visible bottom
                // gives (60 / 120) * 255 = 127. A negative difference is raised to 0 below. For
                // the top value with a title bar of 100, a visible bottom of 150 gives (200 - 150)
                // / 100 * 255 = 127.
                int bottomValue = (int) ((float) (bottomBarRect.bottom - visibleRect.bottom) / bottomBarHeight * 255.0F);
                // When the change is not from scrolling, both values are forced to 255, the same
                // as in the wide layout of setupVideo.
                if (!followScroll) {
                    bottomValue = 255;
                    topValue = 255;
                }
                // Both values are capped at 255 here and floored at 0 in the setter calls, so the
                // panel always receives 0 to 255.
                topValue = Math.min(255, topValue);
                bottomValue = Math.min(255, bottomValue);
                videoFeatureController.setProgress(topValue < 0 ? 0 : topValue);
                videoFeatureController.setBufferProgress(bottomValue >= 0 ? bottomValue : 0);
            }
        }
    }

    /**
     * Opens the gallery at the tapped position with copies of the thumbnail and full image lists.
     * The position indexes getMultiImage directly, so that list must be at least as long as the
     * shown grid.
     */
    private MultiImageView.OnItemViewClickListener imageClickListener = new MultiImageView.OnItemViewClickListener() {
        @Override
        public void onItemClick(MultiImageView.ImageViewHolder holder) {
            int position = holder.getAdapterPosition();
            ArrayList<ImageModel> images = new ArrayList<>(feedCell.getMultiImage());

            // The log type is "gif" when the tapped full image is a GIF, and "pic" otherwise.
            String imageType = "pic";
            if(feedCell.getMultiImage().get(position).isGif()) {
                imageType = "gif";
            }

            Bundle bundle = DetailAppLog.createDetailBundle((feedCell.getMultiImage().get(position)).getUri(), imageType);

            DetailRouter.openImageGallery(detailContext, new ArrayList<>(feedCell.getMultiThumb()),
                    images, position, imageView, bundle);


        }
    };

    /**
     * Set in setupVideo and cleared after the first auto-replay, or once PlayStateHelper counts
     * more than one play.
     */
    private boolean isShortVideo = false;
    /**
     * Created on the thread that builds the holder, using that thread's Looper. The short-video
     * replay is posted to it instead of running inside the completion callback.
     */
    private Handler handler = new Handler();
    private VideoContentBase.VideoContentListener videoContentListener = new VideoContentBase.VideoContentListener() {
        @Override
        public void onCoverClick() {
            // A cover or background tap starts play only when the model has a valid size. It turns
            // auto-play off first, so the play counts as user-started. The item id falls back to 0
            // without a feed item.
            if(VideoSizeUtils.hasValidSize(videoModel)){
                long videoId = 0;
                if (feedItem != null) {
                    videoId = feedItem.getItemId();
                }
                if (videoStateTracker != null) {
                    videoStateTracker.setAutoPlayEnabled(false);
                }
                int videoWidth = videoContentView.getVideoWidth();
                int videoHeight = videoContentView.getVideoHeight();
                int totalWidth = videoContentView.getTotalWidth();
                int totalHeight = videoContentView.getTotalHeight();
                VideoPlayerManager.getInstance().tryPlay(detailContext.getActivity(),
                        videoModel,
                        videoContentView,
                        false,
                        true,
                        videoId,
                        videoWidth,
                        videoHeight,
                        totalWidth,
                        totalHeight,
                        playerCallback,
                        playerService);
            }
        }

        @Override
        public void onBackgroundClick() {
            onCoverClick();
        }

        @Override
        public void onCoverDoubleTap(MotionEvent event) {
            if (videoPlayerHelper != null && playerService != null) {
                if (playerService.getPlayerService() != null
                        && playerService.getPlayerService().getControllerView() != null) {
                    if (playerService.getPlayerService().getPlayerController() != null) {
                        if (playerService.getPlayerService().getPlayerController().isPlaying()) {
                            videoPlayerHelper.showLikeAnimation(
                                    (ViewGroup) playerService.getPlayerService().getControllerView(),
                                    (int) event.getRawX(), (int) event.getRawY());
                        } else if (videoContentView != null) {
                            videoPlayerHelper.showLikeAnimation(videoContentView,
                                    (int) event.getRawX(), (int) event.getRawY());
                        }
                    }
                }
            }

            if (videoFeatureController != null) {
                videoFeatureController.setCompleted(true);
            }
        }

        @Override
        public void onBackgroundDoubleTap(MotionEvent event) {
            onCoverDoubleTap(event);
        }

        @Override
        public void onPlayClick() {
            if(videoStateTracker != null){
                videoStateTracker.setAutoPlayEnabled(false);
            }
            startPlayback();
        }

        // Replays through the manager only if it is still bound to this model. Otherwise it starts
        // fresh via onPlayClick.
        @Override
        public void onReplayClick() {
            if(videoStateTracker != null){
                videoStateTracker.setAutoPlayEnabled(false);
            }
            if (!VideoPlayerManager.getInstance().hasBind(videoModel)) {
                onPlayClick();
            } else {
                VideoPlayerManager.getInstance().replayVideo(videoModel);
            }
        }
    };

    /**
     * Listener placed into the combined callback. It keeps the content view's buttons, the end
     * view, isVideoCompleted and the page mute state in step with the player.
     */
    private IPlayListener playStateListener = new IPlayListener.Stub() {
        @Override
        public void onVideoStart() {
            isVideoCompleted = false;
            videoContentView.hidePlayButton();
            videoContentView.hideEndView();
        }

        @Override
        public void onVideoComplete() {
            if(videoModel != null) {
                String videoId = videoModel.getUri();
                if(PlayStateHelper.INSTANCE.getPlayCountFor(videoId) > 1) {
                    isShortVideo = false;
                }
                if(isShortVideo) {
                    isShortVideo = false;
                    if (videoModel != null && VideoSizeUtils.hasValidSize(videoModel)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayerManager.getInstance().replayVideo(videoModel);
                            }
                        });
                    }
                    return;
                }
            }

            // At a real end the end view is shown, fullscreen is left, the page is unmuted and
            // isVideoCompleted is set, which also makes the ActiveCheck return true.
            videoContentView.hidePlayButton();
            videoContentView.showEndView();
            if (playerService != null) {
                PlayerEnvCallback envCallback = playerService.getPlayerService();
                if (envCallback != null) {
                    if (envCallback.getPlayerController() != null && envCallback.getPlayerController().isFullScreen()) {
                        envCallback.getPlayerController().exitFullScreen();
                    }
                }
            }
            if (pageListener != null) {
                pageListener.setMuted(false);
            }
            isVideoCompleted = true;
        }

        // A replay mutes the page again and clears the completed flag, mirroring startPlayback.
        @Override
        public void onReplay() {
            super.onReplay();
            if (pageListener != null) {
                pageListener.setMuted(true);
            }
            isVideoCompleted = false;
        }

        // Pausing turns auto-play back on, so the page may resume this video later.
        @Override
        public void onVideoPause(int percentage) {
            super.onVideoPause(percentage);
            if(videoStateTracker != null){
                videoStateTracker.setAutoPlayEnabled(true);
            }
        }

        @Override
        public void onVideoRelease() {
            if (!isVideoCompleted) {
                videoContentView.hideEndView();
                videoContentView.showPlayButton();
            }
        }

        @Override
        public void onEnterFullScreen() {
            if (videoFeatureController != null) {
                videoFeatureController.setLoading(false);
                videoFeatureController.setError(false);
                videoFeatureController.showControls();
            }
            if (!isLandscape) {
                setVideoTopMargin(0);
            }
        }

        @Override
        public void onExitFullScreen() {
            if (videoFeatureController != null) {
                videoFeatureController.setLoading(true);
                videoFeatureController.setError(true);
                videoFeatureController.hideControls();
            }
            if (!isLandscape) {
                setVideoTopMargin(titleBarHeight);
            }
        }
    };

    /**
     * Requires bindVideo to have set playerService, feedItem and videoModel. Without a host
     * nothing is built and playerCallback stays null. The reporter receives the item id, the
     * request id as its channel, the duration in whole seconds and the video uri.
     */
    public DetailContentViewHolder setupPlayer() {

        if (playerService != null) {
            videoStateTracker = new PlayEventReporter(serviceLocator);
            if (feedItem != null) {
                videoStateTracker.setItemId(String.valueOf(feedItem.getItemId()));
                videoStateTracker.setChannelId(String.valueOf(feedItem.getRequestId()));
                if (videoModel != null) {
                    videoStateTracker.setDurationSeconds((int) videoModel.getDuration());
                }
            }
            if (videoModel != null) {
                videoStateTracker.setVideoId(videoModel.getUri());
            }
            playController = new com.evsaria.superb.video.VideoPlayListener(
                    playerService,
                    videoModel,
                    new com.evsaria.superb.video.VideoPlayListener.ActiveCheck() {
                        @Override
                        public boolean isActive() {
                            return isVideoCompleted;
                        }
                    });
            // Combines the play controller, this holder's state listener, the host's environment
            // callback and the reporter into the single callback given to the manager.
            playerCallback = PlayListeners.combine(playController,
                    playStateListener,
                    playerService.getPlayerService(),
                    videoStateTracker);
        }
        return this;
    }

    /**
     * Can run before or after setupPlayer. If it runs first, the reporter gets the tracker in its
     * constructor; if it runs after, setTracker attaches it here.
     */
    public DetailContentViewHolder initVideoService() {
        serviceLocator = detailContext.getController(VideoEventReporter.class);
        if (videoStateTracker != null && serviceLocator != null) {
            videoStateTracker.setTracker(serviceLocator);
        }
        return this;
    }

    public void onRecycle() {
    }

    @Override
    public View getItemView() {
        return videoContentView;
    }

    /**
     * The play height is capped at the video height. For example, a 1000px video in an 1800px area
     * plays with a total height of 1000. Play resumes from PlayStateHelper's saved position and
     * mutes the page.
     */
    public void startPlayback() {
        if (VideoSizeUtils.hasValidSize(videoModel)) {
            int videoWidth = videoContentView.getVideoWidth();
            int videoHeight = videoContentView.getVideoHeight();
            int totalWidth = videoContentView.getTotalWidth();
            int totalHeight = videoContentView.getTotalHeight();
            if (videoHeight < totalHeight) {
                totalHeight = videoHeight;
            }
            VideoPlayerManager.getInstance().playVideo(
                    detailContext.getActivity(),
                    videoModel,
                    videoContentView.getBackgroundView(), false, true,
                    videoWidth,
                    videoHeight, totalWidth, totalHeight, playerCallback, playerService,
                    PlayStateHelper.INSTANCE.getSavedPosition(videoModel.getUri()));
            pageListener.setMuted(true);
        }
    }

    /**
     * The auto-play entry point: it marks the reporter as auto-play and then starts playback.
     */
    @Override
    public void play() {
        if (videoStateTracker != null) {
            videoStateTracker.setAutoPlayEnabled(true);
        }
        startPlayback();
    }

    @Override
    public void pause() {

    }

    /**
     * True only when the manager is bound to this model and the controller reports playing.
     */
    @Override
    public boolean isPlaying2() {
        return VideoSizeUtils.hasValidSize(videoModel)
                && playerService != null
                && playerService.getPlayerService() != null
                && playerService.getPlayerService().getPlayerController() != null
                && VideoPlayerManager.getInstance().hasBind(videoModel)
                && playerService.getPlayerService().getPlayerController().isPlaying();
    }

    /**
     * Uses the same checks as isPlaying2, but requires the controller to report complete.
     */
    @Override
    public boolean isReady() {
        return VideoSizeUtils.hasValidSize(videoModel)
                && playerService != null
                && playerService.getPlayerService() != null
                && playerService.getPlayerService().getPlayerController() != null
                && VideoPlayerManager.getInstance().hasBind(videoModel)
                && playerService.getPlayerService().getPlayerController().isComplete();
    }

    /**
     * True when the manager is bound to this model and the controller reports started. The model
     * size is not checked here.
     */
    @Override
    public boolean isFullScreen2() {
        return playerService != null
                && playerService.getPlayerService() != null
                && playerService.getPlayerService().getPlayerController() != null
                && VideoPlayerManager.getInstance().hasBind(videoModel)
                && playerService.getPlayerService().getPlayerController().isStarted();
    }

    public void releaseVideo() {
        VideoPlayerManager.getInstance().syncPosition();
    }

    /**
     * Always reports state 1, whatever the player is doing.
     */
    @Override
    public int getState() {
        return 1;
    }

    /**
     * Reattaches the shared player to this row's background view and callback, then unmutes it. If
     * this row's uri is not the one currently playing, it only shows the play button. Otherwise it
     * acts on the saved state: init shows the button, pause resumes, complete replays, and play
     * re-runs both start callbacks. A null state leaves everything as is.
     */
    @Override
    public void release() {
        if(videoContentView == null || playerCallback == null) return;
        if(playerService == null) return;
        VideoPlayerManager.getInstance().getPlayListener();
        VideoPlayerManager.getInstance().updatePlayingConfig(videoContentView.getBackgroundView(),
                playerCallback, playerService.getPlayerService());
        String videoId = videoModel.getUri();

        if(playerService.getPlayerService() != null && playerService.getPlayerService().getPlayerController() != null) {
            playerService.getPlayerService().getPlayerController().setIsMute(false);
        }

        if (videoId == null || !videoId.equals(PlayStateHelper.INSTANCE.getCurrentUri())) {
            videoContentView.showPlayButton();
            return;
        }

        PlayStateHelper.VideoState state = PlayStateHelper.INSTANCE.getStateFor(videoId);
        if(state == null) {
            return;
        }

        switch (state) {
            case STATE_INIT:
                videoContentView.showPlayButton();
                break;
            case STATE_PAUSE:
                playerService.getPlayerService().getPlayerController().resume();
                break;
            case STATE_PLAY_COMPLETE:
                VideoPlayerManager.getInstance().replayVideo(videoModel);
                break;
            case STATE_PLAY:
                if(playStateListener != null) {
                    playStateListener.onVideoStart();
                }
                if(playerService.getPlayerService() != null) {
                    playerService.getPlayerService().onVideoStart();
                }
                break;
        }
    }
}
