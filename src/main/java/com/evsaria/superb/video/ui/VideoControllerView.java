/*
 * Custom RelativeLayout that inflates the controller layout and shows a progress strip, a mute
 * button, a buffering spinner and a play button over a VideoPlayService. A listener such as
 * VideoControllerListener calls its show and hide methods. showProgress starts a WeakHandler loop
 * on message 1 that repeats updateProgress while the player is playing, and it pushes percent
 * changes to the IPlayListener. The mute and play buttons call into the player rather than
 * changing the view; the mute icon follows only through setMuted.
 */
package com.evsaria.superb.video.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.playback.VolumeDucker;
import com.evsaria.superb.video.view2.VideoMarker;
import com.evsaria.superb.video.widget.GifClipView;

public class VideoControllerView extends RelativeLayout implements WeakHandler.IHandler, VideoMarker {
    private GifClipView playProgress;
    private ImageView muteButton;
    private WeakHandler handler = new WeakHandler(this);
    private VideoPlayService player;
    private ProgressBar bufferProgress;
    private boolean isAttached = false;
    private boolean isMuted = false;
    private boolean isAutoPlay = false;
    private int lastProgress;
    private IPlayListener playListener;
    private ImageView playButton;

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resumes only when paused, so a tap during playback does nothing.
            if (player != null && !player.isPlaying()) {
                player.resume();
            }
        }
    };

    private OnClickListener muteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // isMuted is not flipped here. It changes only when setMuted runs, for example from
            // VideoControllerListener.onSetMute, so repeated taps before that send the same
            // request. Ducking is cancelled only when asking to go from unmuted to muted.
            if (player != null) {
                if (!isMuted) {
                    VolumeDucker.getInstance().cancelDuck();
                }
                player.setIsMute(!isMuted);
            }
        }
    };

    /**
     * Called from the constructor through initViews, so an override runs before a subclass's own
     * fields are initialized and must not rely on them.
     */
    protected int getLayoutResId() {
        return R.layout.feed_video_controller_layout;
    }

    public VideoControllerView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayoutResId(), this);
        muteButton = (ImageView) view.findViewById(R.id.mute_btn);
        muteButton.setImageResource(R.drawable.video_ic_sound_off);
        playProgress = (GifClipView) view.findViewById(R.id.play_progress);
        bufferProgress = (ProgressBar) view.findViewById(R.id.buffer_progress);
        muteButton.setOnClickListener(muteClickListener);
        Resources resources = getResources();
        playProgress.setColors(resources.getColor(R.color.c1), resources.getColor(R.color.c9));
        playButton = (ImageView) view.findViewById(R.id.iv_btn_play);
        playButton.setOnClickListener(playClickListener);
    }

    public void setPlayButtonVisible(boolean visible) {
        if (visible) {
            playButton.setVisibility(VISIBLE);
        } else {
            playButton.setVisibility(GONE);
        }
    }

    public void setIPlayListener(IPlayListener playListener) {
        this.playListener = playListener;
    }

    public View getControllerView() {
        return this;
    }

    public void setControllerVisible(boolean visible) {

    }

    public void setPlayerController(VideoPlayService playerController) {
        player = playerController;
    }

    public void showProgress() {
        playProgress.setVisibility(VISIBLE);
        updateProgress();
        // Starts the polling loop. handleMsg dereferences player, so setPlayerController must have
        // been called first.
        handler.sendEmptyMessage(1);
    }

    public void showBuffering() {
        bufferProgress.setVisibility(VISIBLE);
    }

    public void hideBuffering() {
        bufferProgress.setVisibility(GONE);
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public void setMuted(boolean isMute) {
        this.isMuted = isMute;
        muteButton.setImageResource(isMute ? R.drawable.video_ic_sound_off : R.drawable.video_ic_sound_on);
    }

    private int getVideoProgress() {
       return (player == null) ? 0 : player.getCurrentPosition();
    }

    private int updateProgress() {
        int pos = 0;
        if (player == null) {
            return pos;
        }
        pos = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or negative duration skips the bar and the listener, which avoids dividing by
        // zero; the position is still returned.
        if (duration <= 0) {
            return pos;
        }
        // The percent is truncated, and the bar takes hundredths of a percent (0 to 10000).
        // Example: 45000 ms of 120000 gives 37, so the bar gets 3700.
        int progress1 = pos * 100 / duration;
        int progress2 = progress1 * 100;
        playProgress.setProgress(progress2);
        // Only changes in percent are reported. lastProgress starts at 0, so 0% is not sent until
        // some other value has been.
        if (playListener != null && progress1 != lastProgress) {
            playListener.onUpdateProgress(progress1);
            lastProgress = progress1;
        }
        return pos;
    }

    @Override
    public void handleMsg(Message msg) {
        // The loop stops as soon as the player is not playing, and only showProgress restarts it.
        if (1 == msg.what && player.isPlaying()) {
            int pos = updateProgress();
            Message newMsg = handler.obtainMessage(1);
            // Aligns the next tick to the next multiple of 100 ms of playback; at 1234 ms the
            // delay is 100 - 34 = 66 ms.
            handler.sendMessageDelayed(newMsg, 100 - pos % 100);
        }
    }

    public void showMuteButton() {
        if (muteButton != null) {
            muteButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideMuteButton() {
        if (muteButton != null) {
            muteButton.setVisibility(View.GONE);
        }
    }

    public void resetProgress() {
        // Zeroes and hides the strip; showProgress makes it visible again.
        if (playProgress != null) {
            playProgress.setProgress(0);
            playProgress.setVisibility(GONE);
        }
    }
}
