package com.evsaria.superb.video.presenter;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.ss.android.i_videoplay.config.PlayerOption;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VisibleVideo;

/**
 * Presenter for the video in a detail page's header. The page's own code starts the video; this
 * pauses it when the header scrolls out of sight (or under the title bar) and plays it again when
 * it comes back, keeps the player's active region at the page's offset, and stays quiet while the
 * page is inactive, still moving the video in, or leaving.
 */
public class DetailVideoPresenter extends AbsVideoPresenter {

    private final Callback callback;
    private boolean active;
    private boolean pausedByScroll;

    public DetailVideoPresenter(Activity activity, LifecycleOwner owner, VideoHost videoHost, Callback callback) {
        super(activity, owner, videoHost);
        this.callback = callback;
    }

    @Override
    PlayerOption createPlayerConfig() {
        return new PlayerOption.Builder().build();
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            handler.removeMessages(1);
        }
    }

    public void setVisibleToUser(boolean visible) {
        setUserVisible(visible);
        scheduleCheck();
    }

    /**
     * The move from the feed cell has ended: the header video is where it belongs.
     */
    public void onEnterFinished() {
        scheduleCheck();
    }

    public void resume() {
        scheduleCheck();
    }

    public void pause() {
        handler.removeMessages(1);
    }

    public void setMuted(boolean muted) {
        com.evsaria.superb.video.VideoPlayerManager.getInstance().setMute(muted);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleCheck();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (callback == null || !active) {
            return;
        }
        VisibleVideo video = callback.getVisibleVideo();
        if (video != null && video.isPlaying2() && !callback.isVideoVisible()) {
            video.pause();
            pausedByScroll = true;
        }
    }

    @Override
    void onResume() {
        super.onResume();
        scheduleCheck();
    }

    private void scheduleCheck() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    public void checkAutoPlay() {
        if (!resumed || !userVisible || !active || callback == null) return;
        // Leaving the page, or the video is still being moved in from the feed.
        if (callback.isAttached() || !callback.isRectPending()) return;
        VisibleVideo video = callback.getVisibleVideo();
        if (video == null) return;
        Rect offset = callback.getOffsetRect();
        if (offset != null) {
            VideoPlayerManager.getInstance().setActiveRegion(offset);
        }
        if (!callback.isVideoVisible()) {
            if (video.isPlaying2()) {
                video.pause();
                pausedByScroll = true;
            }
        } else if (pausedByScroll && !video.isPlaying2()) {
            pausedByScroll = false;
            video.play();
        }
    }

    public interface Callback {

        /**
         * False while the video is being moved in from the feed cell.
         */
        boolean isRectPending();

        /**
         * True once the page is leaving its host.
         */
        boolean isAttached();

        Rect getOffsetRect();

        VisibleVideo getVisibleVideo();

        boolean isVideoVisible();
    }
}
