/*
 * Draws a video controller over a player: a mask that stays until playback starts, a play/pause
 * button, elapsed and total time labels and a seek bar. A VideoPlayService must be attached with
 * setPlayerController before the button or bar is used, since every position and duration comes
 * from it. While playing, a WeakHandler message loop polls the service to refresh the bar and
 * labels. showPaused, resetProgress and the start of a drag end that loop, and the seeking flag
 * keeps polling from moving the thumb under the user's finger.
 */
package com.evsaria.android.m_chooser.impl.video;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.android.m_chooser.R;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.Locale;

public class VideoControllerView extends RelativeLayout implements WeakHandler.IHandler {
    private static final String TAG = "Chooser_ControllerView";
    /**
     * Message code of the progress poll; removeMessages with it cancels any pending tick.
     */
    private static final int UPDATE_PROGRESS_MSG = 100001;

    private WeakHandler handler = new WeakHandler(this);
    private VideoPlayService playerService;

    private TextView videoCutView;

    private View maskView;
    private boolean seeking = false;

    private View playButtonWrapper;
    private ImageView playIcon;

    private TextView timeText, durationText;
    private SeekBar seekBar;

    /**
     * Last positive duration seen by updateProgress, used when the service reports a duration of
     * 0.
     */
    private int cachedDuration;
    private int lastPercent;

    private long lastClickTime;

    public VideoControllerView(Context context) {
        super(context);
        initViews(context);
    }

    public View getControllerView() {
        return this;
    }

    private void initViews(Context context) {
        // With a non-null parent, inflate returns that parent, so root is this view and both
        // lookup styles search the same tree.
        View root = LayoutInflater.from(context).inflate(getLayoutResId(), this);

        maskView = findViewById(R.id.chooser_v_mask);
        maskView.setVisibility(VISIBLE);
        videoCutView = (TextView) findViewById(R.id.chooser_tv_video_cut);

        playButtonWrapper = root.findViewById(R.id.chooser_video_ctr_play_wrapper);
        playIcon = (ImageView) root.findViewById(R.id.chooser_video_ctr_play_iv);

        timeText = (TextView) root.findViewById(R.id.chooser_video_ctr_time_tv);
        durationText = (TextView) root.findViewById(R.id.chooser_video_ctr_duration_tv);
        seekBar = (SeekBar) root.findViewById(R.id.chooser_video_ctr_seekbar);

        playButtonWrapper.setOnClickListener(playPauseClickListener);
        seekBar.setOnSeekBarChangeListener(seekListener);

        timeText.setText(formatTime(0));

        seekBar.setPadding(0, 0, 0, 0);

        // At construction cachedDuration is still 0, so both time labels read "00:00".
        resetProgress();
    }

    public View getVideoCutView() {
        return videoCutView;
    }

    /**
     * An overriding layout must contain every id looked up in initViews, because the casts and
     * listener calls assume them.
     */
    protected int getLayoutResId() {
        return R.layout.chooser_video_controller;
    }

    public void hideMask(){
        maskView.setVisibility(GONE);
    }

    public void setPlayerController(VideoPlayService controller) {
        this.playerService = controller;
    }

    public void play() {
        resetProgress();
        showPlaying();
    }

    public void pauseIfPlaying() {
        if (isPlaying()) {
            togglePlayPause();
        }
    }

    /**
     * Refreshes once at once, then posts a tick so handleMsg keeps polling while the service
     * reports playing.
     */
    public void showPlaying() {
        updateProgress();
        handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
        playIcon.setImageResource(R.drawable.chooser_video_pause_icon);
    }

    public void showPaused() {
        handler.removeMessages(UPDATE_PROGRESS_MSG);
        playIcon.setImageResource(R.drawable.chooser_video_play_icon);
    }

    public void resetProgress() {
        seeking = false;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(true);

        String str = formatTime(0);
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        timeText.setText(str);
        playIcon.setImageResource(R.drawable.chooser_video_play_icon);
        durationText.setText(formatTime(cachedDuration));

        handler.removeMessages(UPDATE_PROGRESS_MSG);
    }

    private boolean isPlaying() {
        return playerService != null && playerService.isPlaying();
    }

    private OnClickListener playPauseClickListener = new OnClickListener() {
        public void onClick(View arg0) {
            // Clicks within 200 ms of the last accepted one are dropped; only accepted clicks move
            // the timestamp, so taps at 0, 150 and 250 ms act on the first and third.
            if ((System.currentTimeMillis() - lastClickTime < 200)) {
                Logger.d(TAG, "111Clicked TOO QUICK!!");
            } else {
                lastClickTime = System.currentTimeMillis();
                Logger.d(TAG, "video controllerview  clicked playPause");
                togglePlayPause();
            }
        }
    };

    /**
     * Reads the playing state once and acts on it; the icon then shows what the next tap will do,
     * e.g. the play icon after pausing.
     */
    private void togglePlayPause() {
        boolean playing = isPlaying();
        if (playing) {
            playerService.pause();
        } else {
            playerService.resume();
            handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
        }
        playIcon.setImageResource(playing ? R.drawable.chooser_video_play_icon : R.drawable.chooser_video_pause_icon);
    }

    /**
     * Returns the position in ms, or 0 without a service, and records the whole percent: 4500 of
     * 60000 ms gives 7.
     */
    public int syncCurrentPosition() {
        if (playerService == null) {
            return 0;
        }
        int position = playerService.getCurrentPosition();
        int duration = playerService.getDuration();
        if (duration > 0) {
            int p = position * 100 / duration;
            if (p != lastPercent) {
                lastPercent = p;
            }
        }
        return position;
    }

    /**
     * Progress is set as a percentage, e.g. 30000 of 120000 ms gives 25; a duration of 0 or less
     * leaves the bar and labels unchanged.
     */
    private int updateProgress() {
        if (playerService == null || seeking) {
            return 0;
        }

        int position = playerService.getCurrentPosition();
        int duration = playerService.getDuration();
        if (duration > 0) {
            cachedDuration = duration;
            int pos = 100 * position / duration;
            seekBar.setProgress(pos);
            timeText.setText(formatTime(position));
            durationText.setText(formatTime(duration));
        }

        return position;
    }

    /**
     * The loop ends by itself once seeking starts or playback stops. The delay aligns ticks to 100
     * ms steps of playback: at 1234 ms the next tick comes 66 ms later.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!seeking && isPlaying()) {
            int pos = syncCurrentPosition();
            updateProgress();
            Message message = handler.obtainMessage(UPDATE_PROGRESS_MSG);
            handler.sendMessageDelayed(message, 100 - (pos % 100));
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private int seekProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.d(TAG, "onProgressChanged called progress " + progress + " fromUser " + fromUser);
            if (fromUser) {
                seekProgress = progress;
                int duration = playerService.getDuration();
                // Falls back to cachedDuration when the service reports 0; progress 25 of max 100
                // on a 60000 ms video shows 00:15.
                int time = (duration == 0 ? cachedDuration : duration) * seekProgress / seekBar.getMax();
                timeText.setText(formatTime(time));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.d(TAG, "onStartTrackingTouch called ");
            // Set before pausing so neither handleMsg nor updateProgress moves the bar during the
            // drag.
            seeking = true;
            seekProgress = seekBar.getProgress();
            if (isPlaying()) {
                togglePlayPause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.d(TAG, "onStopTrackingTouch called seek progress " + seekProgress);
            seeking = false;
            int duration = playerService.getDuration();
            if (duration == 0) {
                duration = cachedDuration;
            }
            // seekProgress keeps the bar's progress if the thumb was touched without moving, which
            // seeks to the current position.
            int seekTime = duration * seekProgress / seekBar.getMax();
            // With a 60000 ms duration and progress 25 of max 100, this seeks to 15000 ms.
            playerService.seekTo(seekTime);

            seekProgress = 0;

            // Playback resumes after every seek, even if the video was paused before the drag;
            // togglePlayPause also restarts polling.
            if (!isPlaying()) {
                togglePlayPause();
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener, the handler and the
     * click listener exist when initViews registers them.
     */
    private SeekBarListener seekListener = new SeekBarListener();

    /**
     * Whole seconds only: 65000 gives "01:05" and 3725000 gives "01:02:05".
     */
    private static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours == 0 ?
                String.format(Locale.CHINA, "%02d:%02d", minutes, seconds) : // 时长小于一个小时
                String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
