/*
 * Presenter for video shown in a comment view. Its auto-play check only asks the CommentCallback
 * to act, either 200 ms after a visible resume or directly from checkNetworkAndPlay. It also
 * pauses the player on pause and builds comment-style player options.
 */
package com.evsaria.superb.video.presenter;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.ss.android.i_videoplay.config.PlayerOption;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.view2.VideoHost;

public class CommentVideoPresenter extends AbsVideoPresenter {

    private CommentCallback callback;

    public CommentVideoPresenter(Activity activity, LifecycleOwner owner, VideoHost videoHost, CommentCallback callback) {
        super(activity, owner, videoHost);
        this.callback = callback;
    }

    @Override
    public void checkAutoPlay() {
        if (callback != null) callback.onCommentAction();
    }

    @Override
    void onResume() {
        super.onResume();
        // The delayed message goes through handleMsg, which repeats the resumed and visible test
        // before calling checkAutoPlay.
        if (userVisible)
            handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    void onPause() {
        super.onPause();
        VideoPlayerManager.getInstance().pause();
    }

    @Override
    PlayerOption createPlayerConfig() {
        return new PlayerOption
                .Builder()
                .setFeedStyle(false)
                .setCommentStyle(true)
                .build();
    }

    public void checkNetworkAndPlay() {
        // The position is synced even when the rest is skipped. Playback then needs resumed,
        // visible and a network; off Wi-Fi a tip may be toasted before the callback runs.
        VideoPlayerManager.getInstance().syncPosition();
        if (!resumed || !userVisible) return;
        boolean wifi = NetworkUtils.isWifi(activity);
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!networkAvailable) return;
        if (!wifi) showWifiTip(activity);
        checkAutoPlay();
    }

    public interface CommentCallback {

        void onCommentAction();
    }
}
