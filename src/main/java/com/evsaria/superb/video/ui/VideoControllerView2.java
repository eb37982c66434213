/*
 * Draws and drives a video player's on-screen controls: a play/pause animation, a seek bar with
 * position and duration text, a thin progress strip, mute and full-screen buttons and a buffering
 * spinner. Clicks and seek-bar drags go to the VideoPlayService given to setPlayerController, and
 * changes are reported to the optional IPlayListener. A chain of MSG_UPDATE_PROGRESS messages
 * polls the service while it plays. A delayed MSG_CONTROLLER_HIDE hides the panel two seconds
 * after it is shown. The int state set from outside decides what updateUiForState shows, so
 * setState must come before showController to take effect, and resetController puts it back to 0.
 */
package com.evsaria.superb.video.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.view2.VideoMarker;
import com.evsaria.superb.video.widget.GifClipView;

import java.util.Locale;

/**
 * Inflates its own layout in the constructor, so every view field below is set once construction
 * ends, and it receives its own handler's messages through handleMsg.
 */
public class VideoControllerView2 extends RelativeLayout implements WeakHandler.IHandler, VideoMarker {
    private final static String TAG = "MediaPlay_VideoControllerView";
    /**
     * Message codes read in handleMsg: MSG_UPDATE_PROGRESS runs one progress poll and may schedule
     * the next, MSG_CONTROLLER_HIDE hides the panel.
     */
    private final static int MSG_UPDATE_PROGRESS = 1;
    private final static int MSG_CONTROLLER_HIDE = 2;

    private VideoPlayService playerController;
    /**
     * Messages posted here come back to this view's handleMsg, since the view passes itself as the
     * handler target.
     */
    private WeakHandler handler = new WeakHandler(this);
    private ImageView muteBtn;
    private View shadowView;
    private View exitFullScreenBtn;
    private LottieAnimationView playAnimView;
    private View timelineLayout;
    private TextView positionText;
    private TextView durationText;
    private SeekBar progressSeekBar;
    private GifClipView playProgressView;
    private ImageView fullScreenBtn;
    private View controlPanel;
    private ProgressBar bufferProgressBar;
    /**
     * True while the user drags the seek bar; refreshSeekProgress then leaves the bar untouched so
     * polling does not pull the thumb away from the finger.
     */
    private boolean seeking = false;
    private boolean controllerShowing = false;
    /**
     * Caller-chosen display mode; updateUiForState has branches for 0 to 3, and any other value
     * changes nothing there.
     */
    private int state = 0;
    private boolean autoPlay = false;
    /**
     * Fallback duration in milliseconds, used by the seek listener when the service reports 0 and
     * shown by resetController.
     */
    private int durationMs;
    /**
     * When true, the thin progress strip is not made visible again when the panel hides.
     */
    private boolean progressHidden = false;

    private boolean gifMode;
    private boolean showMuteBtn;
    /**
     * Mirrors the last value passed to setMute; the mute click asks the service for the opposite
     * of this.
     */
    private boolean muted;

    private long lastClickTime;
    private boolean speedChangePending;// set by a play/pause click, makes the next state update animate the button
    private boolean animPaused;

    private IPlayListener playListener;
    private IVideoPlayConfig videoPlayConfig;
    /**
     * Starts at 0, so a 0 percent update is not reported until the percent has changed at least
     * once.
     */
    private int lastProgressPercent;//最后一次更新进度时回调的进度

    public void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    public void setIPlayListener(IPlayListener listener) {
        playListener = listener;
    }

    public View getControllerView() {
        return this;
    }

    public void setFullScreenVisible(boolean visible) {
        if (visible) {
            fullScreenBtn.setVisibility(VISIBLE);
        } else {
            fullScreenBtn.setVisibility(GONE);
        }
    }

    public VideoControllerView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Works before or after inflation; INVISIBLE rather than GONE keeps the button's space in the
     * layout.
     */
    public void setShowMute(boolean showMuteBtn) {
        this.showMuteBtn = showMuteBtn;
        if (muteBtn != null) {
            muteBtn.setVisibility(this.showMuteBtn ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * The icon is not changed here; it follows whatever value setMute is given later.
     */
    private View.OnClickListener muteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerController != null) {
                playerController.setIsMute(!muted);
            }
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops clicks within 200 ms of the last accepted one, so a quick double tap does not
            // pause and at once resume.
            if (System.currentTimeMillis() - lastClickTime < 200L) {
                Logger.d(TAG, "111Clicked TOO QUICK!!");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            Logger.d(TAG, "video controllerview  clicked playPause");
            togglePlayPause();
        }
    };

    private OnClickListener fullScreenClickListener = new OnClickListener() {
        // Per-listener timestamp guarding only the exit button against repeat clicks under 300 ms.
        private long lastExitClickTime;

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The full_screen button toggles on the service's current mode, so the same button
            // both enters and leaves full screen.
            if (R.id.full_screen == viewId && playerController != null) {
                if (playerController.isFullScreen()) {
                    playerController.exitFullScreen();
                } else {
                    playerController.enterFullScreen();
                }
            } else if (R.id.exit_full_screen == viewId && playerController != null) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastExitClickTime < 300) {
                    return;
                }
                playerController.exitFullScreen();
                lastExitClickTime = currentTimeMillis;
            }
        }
    };

    private VideoControllerView2.ProgressSeekListener seekListener = new ProgressSeekListener();

    private void initView(Context context) {
        // Inflates into this view, so findViewById on this and on v reach the same children.
        View v = LayoutInflater.from(context).inflate(getLayoutResId(), this);
        controlPanel = v.findViewById(R.id.controller_view);
        muteBtn = (ImageView) v.findViewById(R.id.mute_btn);
        shadowView = findViewById(R.id.shadow);
        exitFullScreenBtn = findViewById(R.id.exit_full_screen);
        playAnimView = (LottieAnimationView) v.findViewById(R.id.play_view);
        timelineLayout = v.findViewById(R.id.timeline_layout);
        positionText = (TextView) v.findViewById(R.id.play_position_view);
        durationText = (TextView) v.findViewById(R.id.duration_view);
        progressSeekBar = (SeekBar) v.findViewById(R.id.play_seekbar);
        playProgressView = (GifClipView) v.findViewById(R.id.play_progress);
        fullScreenBtn = (ImageView) v.findViewById(R.id.full_screen);
        bufferProgressBar = (ProgressBar) v.findViewById(R.id.buffer_progress);
        playAnimView.setOnClickListener(playClickListener);
        fullScreenBtn.setOnClickListener(fullScreenClickListener);
        exitFullScreenBtn.setOnClickListener(fullScreenClickListener);
        progressSeekBar.setOnSeekBarChangeListener(seekListener);
        muteBtn.setOnClickListener(muteClickListener);
        muteBtn.setVisibility(showMuteBtn ? VISIBLE : INVISIBLE);
        positionText.setText(formatTime(0));
        // Clears the SeekBar's default padding so its track spans the whole view width.
        progressSeekBar.setPadding(0, 0, 0, 0);

        Resources res = getResources();
        playProgressView.setColors(res.getColor(R.color.c1), res.getColor(R.color.c7));
        // Needs every view found above; it also sets state to 0 and hides the panel.
        resetController();
        animPaused = false;
        // In updatePlayViewState, progress 0 of this animation is shown while playing and 1 while
        // paused.
        playAnimView.setAnimation("play_pause_anim.json");
    }

    /**
     * A subclass may return another layout, but it must contain every id looked up in initView,
     * because the listeners are attached with no null checks.
     */
    protected int getLayoutResId() {
        return R.layout.video_controller_layout;
    }

    /**
     * Only in state 3 is the panel forced visible with the timeline hidden; the exit button,
     * shadow and button icon change in every state.
     */
    public void showFullScreenUi() {
        if (3 == state) {
            controlPanel.setVisibility(View.VISIBLE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(true);
            }
            timelineLayout.setVisibility(GONE);
        }
        exitFullScreenBtn.setVisibility(VISIBLE);
        shadowView.setVisibility(VISIBLE);
        fullScreenBtn.setImageResource(R.drawable.video_ic_exit_full_screen);
    }

    public void hideFullScreenUi() {
        if (3 == state) {
            controlPanel.setVisibility(View.GONE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(false);
            }
        }
        exitFullScreenBtn.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        fullScreenBtn.setImageResource(R.drawable.video_ic_enter_full_screen);
    }

    /**
     * Returns the timeline's bottom margin, or 0 when it has no margin params.
     */
    public int getProgressBottomPadding() {
        ViewGroup.MarginLayoutParams params = VideoSizeUtils.getMarginParams(timelineLayout);
        return params != null ? params.bottomMargin : 0;
    }

    public void setPlayBtnWh(int wh) {
        if (playAnimView != null) {
            ViewGroup.LayoutParams layoutParams = playAnimView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = wh;
                layoutParams.height = wh;
                playAnimView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setPlayerController(VideoPlayService playerController) {
        this.playerController = playerController;
    }

    /**
     * Stores seconds as milliseconds, e.g. 95 becomes 95000, which resetController shows as 01:35.
     */
    public void setDuration(int seconds) {
        durationMs = seconds * 1000;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * A tap while the panel is shown hides it only when the service is playing; while paused or
     * with no service the tap does nothing.
     */
    public void toggleController() {
        if (controllerShowing) {
            boolean isPlaying = playerController != null && playerController.isPlaying();
            if (isPlaying) {
                hideController();
            }
        } else {
            showController();
        }
    }

    /**
     * Shows the thin strip only while the panel is not visible, updates once at once, then starts
     * the polling chain, which handleMsg keeps going only while playing.
     */
    public void startProgressUpdate() {
        if (controlPanel.getVisibility() != VISIBLE && !progressHidden) {
            playProgressView.setVisibility(View.VISIBLE);
        }
        updateProgress();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    public void setPlayProgressBottomPadding(int bottomPadding) {
        if (playProgressView != null) {
            ViewGroup.MarginLayoutParams params = VideoSizeUtils.getMarginParams(playProgressView);
            if (params != null) {
                VideoSizeUtils.setMargins2(playProgressView, params.leftMargin, params.topMargin, params.rightMargin,
                        bottomPadding);
            }
        }
    }

    public void setTimeLineBottomPadding(int bottomPadding) {
        if (timelineLayout != null) {
            ViewGroup.MarginLayoutParams params = VideoSizeUtils.getMarginParams(timelineLayout);
            if (params != null) {
                VideoSizeUtils.setMargins2(timelineLayout, params.leftMargin, params.topMargin, params.rightMargin,
                        bottomPadding);
            }
        }
    }

    /**
     * Showing twice is harmless: the visibility and callback only happen on the first call, but
     * the rest runs each time.
     */
    public void showController() {
        if (!controllerShowing) {
            refreshSeekProgress();
            controlPanel.setVisibility(View.VISIBLE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(true);
            }
            controllerShowing = true;
        }
        // Runs on every call, so a play/pause click reaches updatePlayViewState through here when
        // state is 1.
        updateUiForState();
        playProgressView.setVisibility(View.GONE);
        boolean showAndHide = false;
        boolean isPlaying = playerController != null && playerController.isPlaying();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        // Clearing any pending hide first restarts the two-second timer instead of letting an
        // older one fire early.
        handler.removeMessages(MSG_CONTROLLER_HIDE);
        // State 2 auto-hides even when paused; other states auto-hide only while playing.
        showAndHide = isPlaying || 2 == state;
        if (showAndHide) {
            handler.sendEmptyMessageDelayed(MSG_CONTROLLER_HIDE, 2000);
        }
    }

    public void hideController() {
        controllerShowing = false;
        // Brings back the play button that states 2 and 3 set to GONE.
        playAnimView.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.INVISIBLE);
        if (playListener != null) {
            playListener.onControllerShowOrHide(false);
        }
        if (!progressHidden) {
            playProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void resetController() {
        seeking = false;
        controllerShowing = false;
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        progressSeekBar.setEnabled(true);
        playProgressView.setProgress(0);
        String text = formatTime(0);
        text = TextUtils.isEmpty(text) ? "" : text;
        positionText.setText(text);
        // Uses durationMs, so setDuration must come before this for the duration text to be
        // filled.
        durationText.setText(formatTime(durationMs));
        state = 0;
        updateUiForState();
    }

    public void showBuffering() {
        bufferProgressBar.setVisibility(VISIBLE);
    }

    public void hideBuffering() {
        bufferProgressBar.setVisibility(GONE);
    }

    public void setGifMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    public void setIsAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Stores the value always, but swaps the icon only when the button is shown.
     */
    public void setMute(boolean mute) {
        this.muted = mute;
        if (showMuteBtn) {
            muteBtn.setImageResource(mute ? R.drawable.video_ic_sound_off : R.drawable.video_ic_sound_on);
        }
    }

    /**
     * Sets speedChangePending before showController, so the next updatePlayViewState animates the
     * button instead of jumping; that only happens when state is 1.
     */
    private void togglePlayPause() {
        if (playerController != null) {
            if (playerController.isPlaying()) {
                playerController.pause();
            } else {
                playerController.resume();
            }
            speedChangePending = true;
            showController();
        }
    }

    /**
     * Lottie's speed sign picks the direction: when playing it is made negative to run back toward
     * frame 0, when paused positive to run forward to 1. E.g. speed 1.0 and now playing gives
     * -1.0, and the end listener pins progress 0.
     */
    private void updatePlayViewState(boolean isPlaying) {
        Logger.d(TAG, "updatePlayViewState isPlaying:" + isPlaying);
        if (speedChangePending) {
            float speed = playAnimView.getSpeed();
            if (isPlaying) {
                speed = -Math.abs(speed);
            } else {
                speed = Math.abs(speed);
            }
            playAnimView.setSpeed(speed);
            speedChangePending = false;
            final float endProgress = isPlaying ? 0f : 1.0f;
            // Dropping older listeners first keeps an earlier animation's end callback from
            // pinning the wrong frame.
            playAnimView.removeAllAnimatorListeners();
            playAnimView.playAnimation();
            playAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    playAnimView.setProgress(endProgress);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // No click is pending, so the button jumps straight to the end frame for the current
            // play state.
            playAnimView.clearAnimation();
            playAnimView.setProgress(isPlaying ? 0 : 1);
        }
    }

    /**
     * State 0 hides the panel, 1 shows the panel and timeline and syncs the button, 3 defers to
     * updateFullScreenUi, and 2 only hides the play button.
     */
    private void updateUiForState() {
        if (state == 0) {
            controlPanel.setVisibility(INVISIBLE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(false);
            }
            progressSeekBar.setEnabled(true);
        } else if (1 == state) {
            controlPanel.setVisibility(VISIBLE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(true);
            }
            progressSeekBar.setEnabled(true);
            timelineLayout.setVisibility(View.VISIBLE);
            if (playerController != null) {
                updatePlayViewState(playerController.isPlaying());
            }
        } else if (3 == state) {
            updateFullScreenUi();
        } else if (2 == state) {
            playAnimView.setVisibility(GONE);
        }
    }

    private void updateFullScreenUi() {
        // With no service this counts as not full screen, so only the play button is hidden.
        boolean isFullScreen = playerController != null && playerController.isFullScreen();
        if (isFullScreen) {
            controlPanel.setVisibility(VISIBLE);
            if (playListener != null) {
                playListener.onControllerShowOrHide(true);
            }
            timelineLayout.setVisibility(GONE);
        }
        playAnimView.setVisibility(GONE);
    }

    /**
     * Returns the position in ms. E.g. position 30000 of duration 120000 gives 25 percent, the
     * strip gets 2500, and the listener is told 25 only if the last report differed. With duration
     * 0 only the position is returned.
     */
    private int updateProgress() {
        int position = 0;
        if (playerController == null) {
            return 0;
        }
        position = playerController.getCurrentPosition();
        int duration = playerController.getDuration();
        if (duration > 0) {
            int percent = (int) (position * 100 / duration);
            playProgressView.setProgress(percent * 100);
            if (playListener != null && percent != lastProgressPercent) {
                playListener.onUpdateProgress(percent);
                lastProgressPercent = percent;
            }
        }
        return position;
    }

    /**
     * Skips everything while dragging and returns 0. E.g. position 65000 of 130000 sets the bar to
     * 50 with texts 01:05 and 02:10; buffer percent goes into secondary progress only when above
     * 0.
     */
    private int refreshSeekProgress() {
        int position = 0;
        if (playerController == null || seeking) {
            return 0;
        }

        position = playerController.getCurrentPosition();
        int duration = playerController.getDuration();
        int bufferPercent = playerController.getBufferPercent();
        if (duration > 0) {
            int percent = position * 100 / duration;
            progressSeekBar.setProgress(percent);
            positionText.setText(formatTime(position));
            durationText.setText(formatTime(duration));
        }

        if (bufferPercent > 0) {
            progressSeekBar.setSecondaryProgress(bufferPercent);
        }

        return position;
    }

    @Override
    public void handleMsg(Message msg) {
        int pos;
        int what = msg.what;
        if (MSG_UPDATE_PROGRESS == what) {
            // With the panel shown the seek bar is refreshed too; during a drag the chain stops
            // here, and onStopTrackingTouch posts a new tick.
            if (controllerShowing) {
                refreshSeekProgress();
                if (seeking) {
                    return;
                }
            }

            // In gif mode, or when paused or without a service, no next tick is queued, so the
            // chain ends until startProgressUpdate, showController or a seek restarts it.
            if (!gifMode && playerController != null && playerController.isPlaying()) {
                pos = updateProgress();
                // E.g. at position 1234 ms the next tick comes 66 ms later, near 1300 ms.
                msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
                // schedule the next tick at the next 100 ms step of the play position
                handler.sendMessageDelayed(msg, 100 - (pos % 100));
            }
        } else if (MSG_CONTROLLER_HIDE == what) {
            hideController();
        }
    }

    /**
     * Drops milliseconds and shows hours only when nonzero, e.g. 95000 gives 01:35 and 3725000
     * gives 01:02:05; hours are not wrapped, so 100 hours prints as 100.
     */
    private static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours == 0 ? String.format(Locale.CHINA, "%02d:%02d", minutes, seconds) : String.format
                (Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Holds the dragged progress in seekProgress and seeks only on release, so a drag issues one
     * seekTo.
     */
    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        private int seekProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.d(TAG, "onProgressChanged called progress " + progress + " fromUser " + fromUser);
            // Only user drags move the position text; progress set by refreshSeekProgress is
            // ignored here.
            if (fromUser && playerController != null) {
                seekProgress = progress;
                int duration = playerController.getDuration();
                if (duration == 0) {
                    duration = durationMs;
                }
                // E.g. duration 120000, progress 50 and max 100 give 60000, shown as 01:00.
                long newposition = duration * seekProgress / seekBar.getMax();
                positionText.setText(formatTime((int) newposition));
                if (playListener != null) {
                    // The listener gets the raw bar progress during a drag and -1 on release.
                    playListener.onSeekProgress(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
            }
            Logger.d(TAG, "onStartTrackingTouch called ");
            seeking = true;
            seekProgress = seekBar.getProgress();
            // Cancels the pending auto-hide so the panel stays up for the whole drag.
            handler.removeMessages(MSG_CONTROLLER_HIDE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.d(TAG, "onStopTrackingTouch called seek progress " + seekProgress);
            // Cleared before posting the tick, or handleMsg would return early and leave the bar
            // frozen.
            seeking = false;
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_CONTROLLER_HIDE, 2000);
            if (playerController != null) {
                int duration = playerController.getDuration();
                if (duration == 0) {
                    duration = durationMs;
                }
                long newposition = duration * seekProgress / seekBar.getMax();
                // Same mapping as in onProgressChanged, e.g. 50 of 100 on a 120000 ms video seeks
                // to 60000.
                playerController.seekTo((int) newposition);
                seekProgress = 0;
                if (playListener != null) {
                    playListener.onSeekProgress(-1);
                }
            }
        }
    }
}
