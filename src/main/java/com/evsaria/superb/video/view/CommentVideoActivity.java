/*
 * Plays one video on a detail page, with an optional comment in a bottom layout and a save button
 * shown only when a downloadable model is passed in. onCreate reads the screen size, builds the
 * presenter, binds views, reads the intent, then wires a PlayEventReporter (feeding logListener)
 * together with playStateListener and the player service into one playListener used by every play
 * call. onPostCreate and the full-screen callbacks keep the bottom mask, back button and video
 * offset in step with the player. Analytics events are built from logEventBuilder, which
 * parseIntent fills, so nothing is reported if intent parsing fails.
 */
package com.evsaria.superb.video.view;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.socialbase.permission.PermissionRequester;
import com.ss.android.socialbase.permission.PermissionUtils;
import com.ss.android.socialbase.permission.callback.PermissionCallback;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.shell.analytics.AnalyticsEvent;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.utils.bundle.BundleUtils;
import com.evsaria.ies.uikit.base.AbsActivity;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.content.CommentVideoContentView;
import com.evsaria.superb.video.content.VideoContentBase;
import com.evsaria.superb.video.playback.PlayEventReporter;
import com.evsaria.superb.video.playback.PlayListeners;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.presenter.CommentVideoPresenter;
import com.evsaria.superb.video.save.VideoSaver;
import com.evsaria.superb.video.ui.ProgressControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView2;
import com.evsaria.superb.video.view2.VideoEventReporter;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;
import com.evsaria.superb.video.widget.CommentVideoBottomLayout;

/**
 * 详情页播放Activity
 * 支持在有评论/无评论的细胞上播放视频
 */
public class CommentVideoActivity extends AbsActivity implements VideoItem, VideoHost {

    protected int getLayoutId() {
        return R.layout.video_activity_video_play;
    }

    //============================================================================
    // region Event
    private AnalyticsEvent.EventBuilder logEventBuilder;

    private int fromType;
    private long commentId;
    private long itemId;
    private String requestId;
    private String commentContent = "";
    private View backView;
    private ViewGroup backViewHolder;
    private View saveButton;

    @Override
    public int getWindowsFlags() {
        return 1;
    }
    // endregion

    //============================================================================
    // region Component

    private CommentVideoPresenter presenter;

    private CommentVideoContentView contentView;

    private CommentVideoBottomLayout bottomLayout;

    private View commentBottomMask;

    private FrameLayout topVideoHolder;
    // endregion


    //============================================================================
    // region Logic

    private ProgressControllerListener playService;
    private IPlayListener playListener;

    private PlayEventReporter playController;

    private int screenWidth;
    private int screenHeight;
    private VideoModel videoModel;
    private VideoModel downloadVideoModel;
    private int bottomGodCommentHeight;
    private int bottomOffset;
    // endregion

    //============================================================================
    // region Function

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Resources.getSystem() gives the whole display's metrics, not this activity's window, so
        // these are full screen pixels in the current orientation.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // The dimension is truncated to whole pixels; updateCommentMask compares it with the space
        // below the video.
        bottomGodCommentHeight = (int) getResources().getDimension(R.dimen.video_bottom_god_comment_height);

        // Each time the presenter fires its comment callback, playback restarts through play().
        presenter = new CommentVideoPresenter(this, this, this, new CommentVideoPresenter.CommentCallback() {
            @Override
            public void onCommentAction() {
                play();
            }
        });
        // 在当前Activity上，一定可见~
        presenter.setUserVisible(true);

        // initViews must run first because parseIntent writes into saveButton, contentView and
        // bottomLayout.
        initViews();
        parseIntent();

        // logListener is a field initializer, so it already exists here; play() depends on
        // playController, so it is only usable after onCreate has got this far.
        playController = new PlayEventReporter(logListener);
        playController.setItemId(String.valueOf(itemId));
        playController.setChannelId(requestId);
        // videoModel stays null when the extra is missing or parseIntent threw; the duration is
        // truncated to whole seconds.
        if (videoModel != null) {
            playController.setDurationSeconds((int) videoModel.getDuration());
            playController.setVideoId(String.valueOf(videoModel.getUri()));
        }
        // Calling getPlayerService() here lazily creates playService, which onPostCreate and
        // updateCommentMask then use without creating it.
        playListener = PlayListeners.combine(playStateListener, getPlayerService(), playController);
    }

    private void initViews() {
        contentView = (CommentVideoContentView) findViewById(R.id.video_play_content);
        topVideoHolder = (FrameLayout) findViewById(R.id.top_video_holder);
        backView = findViewById(R.id.video_toolbar_back);
        backViewHolder = (ViewGroup) findViewById(R.id.video_back_view_holder);
        saveButton = findViewById(R.id.video_toolbar_save);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomLayout = (CommentVideoBottomLayout) findViewById(R.id.video_ll_comment_bottom);
        commentBottomMask = findViewById(R.id.video_comment_bottom_mask);
    }

    /**
     * Any exception inside, such as a failed cast of a serializable extra, is printed and
     * swallowed, leaving the fields read so far and logEventBuilder possibly still null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        try {
            if (intent != null) {
                // Missing extras default to fromType 100 and ids 0.
                fromType = intent.getIntExtra("bundle_from", 100);
                commentId = intent.getLongExtra("bundle_comment_id", 0);
                itemId = intent.getLongExtra("bundle_item_id", 0);
                requestId = intent.getStringExtra("bundle_request_id");

                commentContent = intent.getStringExtra("bundle_comment_content_detail");
                videoModel = (VideoModel) intent.getSerializableExtra("bundle_video");
                downloadVideoModel = (VideoModel) intent.getSerializableExtra("bundle_video_download");
                // The save button is shown only when a download model came with the intent.
                if (downloadVideoModel == null) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setOnClickListener(saveClickListener);
                }

                String enterFrom = null;
                String source = "cell";
                Bundle bundle = intent.getBundleExtra("__bundle_app_log_key_");

                // Maps the entry point to analytics fields: 200 gives cell_detail/comment, 400
                // gives my_comment/cell, 500 gives comment/comment; 100, 300 and any other value
                // keep enterFrom null and source "cell".
                if (fromType == 200) {
                    enterFrom = "cell_detail";
                    source = "comment";
                } else if (fromType == 100 || fromType == 300) {
                    // nothing
                } else if (fromType == 400) {
                    enterFrom = "my_comment";
                } else if (fromType == 500) {
                    enterFrom = "comment";
                    source = "comment";
                }

                AnalyticsEvent.EventBuilder eventBuilder = AnalyticsEvent.EventBuilder.newBuilder();
                eventBuilder.setEventBelong("cell_view")
                        .setEventType("click")
                        .setEventModule("cell")
                        .setEventPage("cell_detail")
                        .setEnterFrom(enterFrom)
                        .setSource(source);

                // Extra logging parameters passed by the caller are merged into the base event.
                if (bundle != null) {
                    eventBuilder.putAll(BundleUtils.instance.toMap(bundle));
                }

                logEventBuilder = eventBuilder;


                // The content view is sized against the full screen width and height read in
                // onCreate.
                contentView.setVideoData(videoModel, screenWidth, screenHeight);
                bottomLayout.setComment(commentContent, bottomOffset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateCommentMask();
        contentView.setVideoContentListener(videoContentListener);
        // Landscape is allowed only for videos wider than tall; e.g. 1080x1920 or a square video
        // disables it.
        if (contentView.getVideoHeight() >= contentView.getVideoWidth()) {
            playService.setLandscapeAllowed(false);
        } else {
            playService.setLandscapeAllowed(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each onStop clears the player environment registered for this activity.
        VideoPlayerManager.getInstance().cleanEnv(this);
    }

    private VideoContentBase.VideoContentListener videoContentListener = new VideoContentBase.VideoContentListener() {
        @Override
        public void onCoverClick() {
            if (playController != null) {
                playController.setAutoPlayEnabled(false);
            }
            // Playback only starts when the model has a valid size; here the video is attached to
            // contentView itself, whereas play() attaches it to the background view.
            if (VideoSizeUtils.hasValidSize(videoModel)) {
                VideoPlayerManager.getInstance().tryPlay(CommentVideoActivity.this, videoModel, contentView,
                        false, true, itemId, contentView.getVideoWidth(), contentView.getVideoHeight(),
                        contentView.getTotalWidth(), contentView.getTotalHeight(), playListener, CommentVideoActivity.this);
            }
        }

        @Override
        public void onCoverDoubleTap(MotionEvent motionEvent) {

        }

        @Override
        public void onBackgroundClick() {
            // A tap on the background behaves exactly like a tap on the cover.
            onCoverClick();
        }

        @Override
        public void onPlayClick() {
            // A manual play tap clears auto-play before play() sets it to true again.
            if (playController != null) {
                playController.setAutoPlayEnabled(false);
            }
            play();
        }

        @Override
        public void onReplayClick() {
            VideoPlayerManager.getInstance().replayVideo(videoModel);
        }

        @Override
        public void onBackgroundDoubleTap(MotionEvent motionEvent) {

        }
    };

    /**
     * In full screen the video offset is reset to 0 and the mask hidden; otherwise, with a comment
     * present, the video is pushed up by however much the comment's height exceeds the gap under a
     * vertically centred video, and the mask is shown.
     */
    private void updateCommentMask() {
        // Before a player controller exists nothing is changed, including mask visibility.
        if (playService.getPlayerController() == null) {
            return;
        }
        if (playService.getPlayerController().isFullScreen()) {
            playService.setVideoOffset(0);
            commentBottomMask.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(commentContent)) {
                // Gap below a centred video: with screenHeight 1920 and video height 1080, 1920 -
                // 3000/2 = 420.
                int nonMoveSpace = screenHeight - (screenHeight + contentView.getVideoHeight()) / 2;
                int offset = bottomGodCommentHeight - nonMoveSpace;
                // With a comment height of 600 the offset is 180 and applied; with 300 it is -120
                // and no offset is set.
                if (offset > 0) {
                    playService.setVideoOffset(offset);
                }
            }
            if (!TextUtils.isEmpty(commentContent)) {
                commentBottomMask.setVisibility(View.VISIBLE);
            } else {
                commentBottomMask.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public PlayerEnvCallback getPlayerService() {
        // Created on first call and reused; the same instance serves as the progress controller
        // and the player environment callback.
        if (playService == null) {
            playService = new ProgressControllerListener(new VideoControllerView2(this));
        }
        return playService;
    }

    @Override
    public FrameLayout getContainer() {
        return topVideoHolder;
    }

    @Override
    public View getItemView() {
        return contentView;
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
        // Assumes onCreate has already built playController, since there is no null check here.
        playController.setAutoPlayEnabled(true);
        if (VideoSizeUtils.hasValidSize(videoModel)) {
            int width = contentView.getVideoWidth();
            int height = contentView.getVideoHeight();
            int totalHeight = contentView.getTotalHeight();
            // Clamps the total height to the video height, e.g. video 600 with total 1200 gives
            // 600.
            totalHeight = height > totalHeight ? totalHeight : height;
            int status = 0;
            int totalWidth = contentView.getTotalWidth();
            VideoPlayerManager.getInstance().playVideo(CommentVideoActivity.this, videoModel,
                    contentView.getBackgroundView(), false, true, width, height, totalWidth, totalHeight, playListener, CommentVideoActivity.this, status);
        }
    }

    @Override
    public boolean isPlaying2() {
        // Checks short-circuit in order, so the controller is only queried once the manager is
        // bound to this model.
        return VideoSizeUtils.hasValidSize(videoModel) &&
                getPlayerService() != null &&
                getPlayerService().getPlayerController() != null &&
                VideoPlayerManager.getInstance().hasBind(videoModel) &&
                getPlayerService().getPlayerController().isPlaying();
    }

    @Override
    public boolean isReady() {
        // True only when the bound controller reports that playback has completed.
        return VideoSizeUtils.hasValidSize(videoModel) &&
                getPlayerService() != null &&
                getPlayerService().getPlayerController() != null &&
                VideoPlayerManager.getInstance().hasBind(videoModel) &&
                getPlayerService().getPlayerController().isComplete();
    }

    @Override
    public boolean isFullScreen2() {
        // Unlike the two checks above, this one skips the size check and returns the bound
        // controller's isStarted().
        return getPlayerService() != null &&
                getPlayerService().getPlayerController() != null &&
                VideoPlayerManager.getInstance().hasBind(videoModel) &&
                getPlayerService().getPlayerController().isStarted();
    }

    @Override
    public void release() {

    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every regain of window focus, including the first one after creation, handing
        // control to the presenter's network check.
        if (hasFocus) {
            presenter.checkNetworkAndPlay();
        }
    }
    // endregion


    //============================================================================
    // region Listeners

    private IPlayListener playStateListener = new IPlayListener.Stub() {
        @Override
        public void onVideoStart() {
            // Starting playback hides the end view and recomputes the mask, since the controller
            // exists by now.
            contentView.showPlayButton();
            contentView.hideEndView();
            updateCommentMask();
        }

        @Override
        public void onVideoComplete() {
            contentView.hidePlayButton();
            contentView.showEndView();
            // On completion the player leaves full screen so the end view is shown in the normal
            // layout.
            if (playService != null && playService.getPlayerController() != null
                    && playService.getPlayerController().isFullScreen()) {
                playService.getPlayerController().exitFullScreen();
            }
        }

        @Override
        public void onVideoPause(int status) {
            super.onVideoPause(status);
            // Pausing clears the reporter's auto-play flag; play() sets it again.
            if (playController != null) {
                playController.setAutoPlayEnabled(false);
            }
        }

        @Override
        public void onVideoRelease() {
        }

        @Override
        public void onEnterFullScreen() {
            // Full screen hides the back button and comment layout; updateCommentMask then resets
            // the video offset to 0 and hides the mask.
            backViewHolder.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            updateCommentMask();
        }

        @Override
        public void onExitFullScreen() {
            // Leaving full screen restores the chrome and recomputes the offset and mask for the
            // comment.
            backViewHolder.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateCommentMask();
        }
    };

    /**
     * Turns reporter callbacks into analytics events; the overloads differ only in parameter
     * types, each sending a different event name from a copy of logEventBuilder rather than the
     * shared builder.
     */
    private VideoEventReporter logListener = new VideoEventReporter() {
        @Override
        public void reportEvent(String videoId, String itemId, String requestId,
                                String enterType, String playType) {
            // Events are dropped until parseIntent has built the base builder.
            if (logEventBuilder == null) {
                return;
            }
            try {
                AnalyticsEvent.EventBuilder builder = logEventBuilder.copy();
                builder.setEventName("video_play");
                builder.put("video_id", videoId);
                builder.put("item_id", itemId);
                builder.put("request_id", requestId);
                builder.put("screen_type", enterType);
                builder.put("play_type", playType);
                builder.put("comment_id", commentId);

                // reply_id is added only when the entry point was fromType 500, the one case that
                // sets enter_from to "comment".
                if ("comment".equals(logEventBuilder.getParams().get("enter_from"))) {
                    builder.put("reply_id", commentId);
                }

                // Send failures are printed and swallowed, so analytics errors never reach the
                // player.
                builder.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        @Override
        public void reportEvent(String videoId, String itemId, String requestId,
                                String screenType, String playType, int duration) {
            if (logEventBuilder == null) {
                return;
            }
            try {
                // Same pattern as video_play, adding the watched duration and the comment id.
                AnalyticsEvent.EventBuilder builder = logEventBuilder.copy();
                builder.setEventName("video_duration");
                builder.put("video_id", videoId);
                builder.put("item_id", itemId);
                builder.put("request_id", requestId);
                builder.put("screen_type", screenType);
                builder.put("play_type", playType);
                builder.put("duration", duration);
                builder.put("comment_id", commentId);
                builder.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        @Override
        public void reportEvent(String videoId, String itemId, String requestId,
                                String screenType, int startPos, int endPos) {
            if (logEventBuilder == null) {
                return;
            }
            try {
                // Seek events carry start and end positions but no comment id.
                AnalyticsEvent.EventBuilder builder = logEventBuilder.copy();
                builder.setEventName("video_seek");
                builder.put("video_id", videoId);
                builder.put("item_id", itemId);
                builder.put("request_id", requestId);
                builder.put("screen_type", screenType);
                builder.put("start_time", startPos);
                builder.put("end_time", endPos);
                builder.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        @Override
        public void reportEvent(String videoId, String itemId, String requestId) {
            if (logEventBuilder == null) {
                return;
            }
            try {
                // Full-screen events carry only the video, item and request ids on top of the base
                // fields.
                AnalyticsEvent.EventBuilder builder = logEventBuilder.copy();
                builder.setEventName("video_full_screen");
                builder.put("video_id", videoId);
                builder.put("item_id", itemId);
                builder.put("request_id", requestId);
                builder.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        @Override
        public void reportEvent(String itemId, String requestId, String platform,
                                String shareType, String linkType, String picType) {
            if (logEventBuilder == null) {
                return;
            }
            try {
                // Share events do not include a video id.
                AnalyticsEvent.EventBuilder builder = logEventBuilder.copy();
                builder.setEventName("share");
                builder.put("item_id", itemId);
                builder.put("request_id", requestId);
                builder.put("platform", platform);
                builder.put("share_type", shareType);
                builder.put("link_type", linkType);
                builder.put("pic_type", picType);
                builder.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    };

    /**
     * Clicks are throttled by the base listener before reaching this handler.
     */
    private ThrottledClickListener saveClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // Saves at once if storage write permission is held; otherwise asks for it, saves only
            // when granted, and does nothing when denied.
            if (PermissionUtils.hasPermission(CommentVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                VideoSaver.saveVideo(CommentVideoActivity.this, downloadVideoModel);
            } else {
                PermissionRequester.with(CommentVideoActivity.this).request(new PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        VideoSaver.saveVideo(CommentVideoActivity.this, downloadVideoModel);
                    }

                    @Override
                    public void onDenied(String... permissions) {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    };
    // endregion
}
