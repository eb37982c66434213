/*
 * Bridges the player's environment callbacks to a VideoControllerView. The service handed to
 * setPlayerController is kept and passed on to the view, so both act on the same player. Lifecycle
 * events become view updates: doPlay starts the progress display, onVideoStart hides the mask,
 * onVideoResume and onVideoPause switch between playing and paused display, and onVideoRelease
 * resets it. Completion calls replay, so the video loops; most other callbacks only log or do
 * nothing.
 */
package com.evsaria.android.m_chooser.impl.video;

import android.util.Log;
import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;

public class VideoPlayPresenter implements PlayerEnvCallback {
    private static String TAG = VideoPlayPresenter.class.getSimpleName();

    private VideoControllerView controllerView;
    private VideoPlayService playerService;

    public VideoPlayPresenter(VideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void setPlayerController(VideoPlayService service) {
        playerService = service;
        // The view sends pause, resume and seek through this same service, so it must be set
        // before the view's controls are used.
        controllerView.setPlayerController(service);
    }

    @Override
    public VideoPlayService getPlayerController() {
        return playerService;
    }

    @Override
    public void setControllerVisible(boolean visible) {

    }

    /**
     * Always reports state 0; setControllerState ignores the value it is given.
     */
    @Override
    public int getControllerState() {
        return 0;
    }

    /**
     * Returns the controller view itself, or null if no view was given.
     */
    @Override
    public View getControllerView() {
        return controllerView == null ? null : controllerView.getControllerView();
    }

    @Override
    public void resetController() {

    }

    @Override
    public void setControllerState(int state) {

    }

    @Override
    public void setPlayListener(IPlayListener playListener) {

    }

    @Override
    public void onControllerShowOrHide(boolean show) {

    }

    @Override
    public void onSurfaceViewClicked() {
        Log.i(TAG, "onSurfaceViewClicked");
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onSeekProgress(int progress) {

    }

    /**
     * playType is not used; every start resets the bar to zero and begins polling.
     */
    @Override
    public void doPlay(int playType) {
        Log.i(TAG, "doPlay");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        if (controllerView != null) {
            controllerView.play();
        }
    }

    @Override
    public void doResume() {
        Log.i(TAG, "doResume");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onVideoRelease() {
        Log.i(TAG, "onVideoRelease");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        // Clears progress and stops polling once the player releases the video.
        if (controllerView != null) {
            controllerView.resetProgress();
        }
    }

    /**
     * Lets callers outside the player pause through the view's toggle, which also switches the
     * icon; nothing happens if the video is not playing or there is no view.
     */
    public void pausePlayback() {
        if (controllerView != null) {
            controllerView.pauseIfPlaying();
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekComplete() {
    }

    /**
     * Restarts the video on completion so it plays in a loop; with no service attached nothing
     * happens here.
     */
    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onLoopPlay");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        if (playerService != null) {
            playerService.replay();
        }
    }

    @Override
    public void onUpdateProgress(int progress) {
    }

    @Override
    public void onError(int what, int extra) {
        Log.i(TAG, "onError");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onVideoPrepare() {
        Log.i(TAG, "onVideoPrepare");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        // The mask comes off only when playback actually starts, not on doPlay.
        if (controllerView != null) {
            controllerView.hideMask();
        }
    }

    @Override
    public void onVideoResume() {
        Log.i(TAG, "onVideoResume");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        if (controllerView != null) {
            // Refreshes the display at once and starts the polling loop again.
            controllerView.showPlaying();
        }
    }

    @Override
    public void onVideoPause(int reason) {
        Log.i(TAG, "onVideoPause");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));

        if (controllerView != null){
            // Cancels the pending poll and shows the play icon; the bar and time stay where they
            // were.
            controllerView.showPaused();
        }
    }

    @Override
    public void onVideoOver() {
        Log.i(TAG, "onVideoOver");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onReplay() {
        Log.i(TAG, "onReplay");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onLoopPlay() {
        Log.i(TAG, "onLoopPlay");
        Log.i(TAG, "service = " + (playerService == null ? "null" : "not null"));
    }

    @Override
    public void onInfoBufferingStart() {
    }

    @Override
    public void onInfoBufferingEnd(boolean success) {
    }

    @Override
    public void onSetMute(boolean mute) {
    }
}
