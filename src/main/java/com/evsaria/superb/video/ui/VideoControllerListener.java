/*
 * Adapts VideoPlayService events to a VideoControllerView. Start, resume, loop, doPlay and the end
 * of buffering show the progress strip and mute button, while completion and release clear them. A
 * pause mid-video shows the play button, and buffering toggles the spinner. Each mute change is
 * also written to the VideoPlayerManager singleton as its default, and the padding and full-screen
 * callbacks only return zero or log.
 */
package com.evsaria.superb.video.ui;

import android.util.Log;
import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.superb.video.VideoPlayerManager;
import com.evsaria.superb.video.view2.VideoMarker;

public class VideoControllerListener implements PlayerEnvCallback {

    private VideoControllerView controllerView;
    private VideoPlayService playerController;

    private static String TAG = VideoControllerListener.class.getSimpleName();

    public VideoControllerListener(VideoMarker controllerView) {
        // The cast ties this listener to VideoControllerView and throws ClassCastException for any
        // other VideoMarker.
        this.controllerView = (VideoControllerView) controllerView;
    }


    @Override
    public void setPlayerController(VideoPlayService controller) {
        playerController = controller;
        // No null check; a null view throws here.
        controllerView.setPlayerController(controller);
    }

    @Override
    public VideoPlayService getPlayerController() {
        return playerController;
    }

    @Override
    public void setPlayListener(IPlayListener iListener) {
        controllerView.setIPlayListener(iListener);
    }

    @Override
    public View getControllerView() {
        return (controllerView == null) ? null : controllerView.getControllerView();
    }

    @Override
    public void toggleController() {
        if (controllerView == null) {
        }
    }

    @Override
    public void setControllerVisible(boolean enable) {
        if (controllerView != null) {
            controllerView.setControllerVisible(enable);
        }
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
        //这里不做处理
    }

    @Override
    public int getBottomPadding() {
        //这里不做处理
        return 0;
    }


    @Override
    public void onVideoPrepare() {
        Log.i(TAG, "onVideoPrepare");
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
        if (controllerView != null) {
            // showProgress also starts the view's polling loop, which dereferences the player, so
            // setPlayerController must already have run.
            controllerView.showProgress();
            controllerView.showMuteButton();
            controllerView.hideBuffering();
            // Hides the play button that a pause at a positive position shows.
            controllerView.setPlayButtonVisible(false);
        }
    }

    @Override
    public void onVideoResume() {
        Log.i(TAG, "onVideoResume");
        if (controllerView != null) {
            controllerView.showProgress();
            controllerView.showMuteButton();
            controllerView.hideBuffering();
            controllerView.setPlayButtonVisible(false);
        }
    }

    @Override
    public void onVideoPause(int position) {
        Log.i(TAG, "onVideoPause");
        // No null check on the view here. A position of 0 or less leaves the play button as it is.
        if (position > 0) {
            //不显示控制按钮，出现播放按钮
            controllerView.setPlayButtonVisible(true);
        }
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
        if (controllerView != null) {
            // resetProgress zeroes and hides the strip; the next showProgress makes it visible and
            // reads the current position again.
            controllerView.resetProgress();
            controllerView.hideMuteButton();
            controllerView.hideBuffering();
        }
    }

    @Override
    public void onVideoRelease() {
        Log.i(TAG, "onVideoRelease");
        if (controllerView != null) {
            controllerView.resetProgress();
            controllerView.hideMuteButton();
            controllerView.hideBuffering();
        }

    }

    @Override
    public void onVideoOver() {
        Log.i(TAG, "onVideoOver");
    }

    @Override
    public void onUpdateProgress(int progress) {

    }

    @Override
    public void onEnterFullScreen() {
        Log.i(TAG, "onEnterFullScreen");
    }

    @Override
    public void onExitFullScreen() {
        Log.i(TAG, "onExitFullScreen");
    }

    @Override
    public void onSetMute(boolean mute) {
        Log.i(TAG, "onSetMute");
        // Stored before the view update, so the manager's default follows the last mute state the
        // player reported even when the view is null.
        VideoPlayerManager.getInstance().setMuteByDefault(mute);
        if (controllerView != null) {
            controllerView.setMuted(mute);
        }
    }

    @Override
    public void onSeekProgress(int progress) {
        Log.i(TAG, "onSeekProgress progress = " + progress);
    }

    @Override
    public void setAutoPlay(boolean enable) {
        //这里暂不处理
    }

    @Override
    public void onControllerShowOrHide(boolean showing) {
        //不处理
    }

    @Override
    public void onError(int errorCode, int quality) {
        //不处理
    }

    @Override
    public void onReplay() {
        Log.i(TAG, "onReplay");
    }

    @Override
    public void onLoopPlay() {
        Log.i(TAG, "onLoopPlay");
        if (controllerView != null) {
            // Unlike start and resume, looping and doPlay leave the play button's visibility
            // alone.
            controllerView.showProgress();
            controllerView.showMuteButton();
            controllerView.hideBuffering();
        }
    }

    @Override
    public void onSeekStart() {
        Log.i(TAG, "onSeekStart");
    }

    @Override
    public void onSeekComplete() {
        Log.i(TAG, "onSeekComplete");
    }

    @Override
    public void doResume() {
        //不处理
        Log.i(TAG, "doResume");
    }

    @Override
    public void doPlay(int playModel) {
        Log.i(TAG, "doPlay");
        if (controllerView != null) {
            controllerView.showProgress();
            controllerView.showMuteButton();
            controllerView.hideBuffering();
        }
    }

    @Override
    public void onInfoBufferingStart() {
        Log.i(TAG, "onInfoBufferingStart");
        if (controllerView != null) {
            controllerView.showBuffering();
        }
    }

    @Override
    public void onInfoBufferingEnd(boolean showController) {
        Log.i(TAG, "onInfoBufferingEnd show = " + showController);
        if (controllerView != null) {
            controllerView.hideBuffering();
            // When the player asks for the controller, the strip and mute button return; the
            // spinner is hidden either way.
            if (showController) {
                controllerView.showProgress();
                controllerView.showMuteButton();
                controllerView.hideBuffering();
            }
        }
    }

    @Override
    public void onSurfaceViewClicked() {
        // Surface taps are only logged.
        Log.i(TAG, "onSurfaceViewClicked");
    }
}
