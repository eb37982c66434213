/*
 * Adapts VideoPlayService lifecycle events to a VideoControllerView2, which it gets by casting the
 * VideoMarker passed in. setPlayerController stores the service and hands it to the view. After
 * that, each event either only logs or drives the view through setState, showing or hiding the
 * controller and the buffering spinner, and entering or leaving the full-screen UI. Most handlers
 * skip work when the view is null, but setPlayerController, setPlayListener, the padding methods
 * and onReplay dereference it directly.
 */
package com.evsaria.superb.video.ui;

import android.util.Log;
import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.superb.video.view2.VideoMarker;

public class ProgressControllerListener implements PlayerEnvCallback {

    private VideoControllerView2 controllerView;

    private VideoPlayService playerController;

    private static String TAG = ProgressControllerListener.class.getSimpleName();

    /**
     * The cast throws ClassCastException for any other VideoMarker. A null argument passes the
     * cast, and the methods without a null check then throw later.
     */
    public ProgressControllerListener(VideoMarker controllerView) {
        this.controllerView = (VideoControllerView2) controllerView;
    }

    @Override
    public void setPlayerController(VideoPlayService controller) {
        // Kept here so that getPlayerController can return it.
        playerController = controller;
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
        if (controllerView != null) {
            controllerView.toggleController();
        }
    }

    @Override
    public void setControllerVisible(boolean enable) {
        if (controllerView != null) {
            controllerView.setFullScreenVisible(enable);
        }
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
        // This has no null check, so the view must exist. The value goes to the timeline padding,
        // while getBottomPadding reads the view's progress padding.
        controllerView.setTimeLineBottomPadding(bottomPadding);
    }

    @Override
    public int getBottomPadding() {
        return controllerView.getProgressBottomPadding();
    }

    @Override
    public void onVideoPrepare() {
        Log.i(TAG, "onVideoPrepare");
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
        if (controllerView != null) {
            // onVideoStart, onVideoResume, a pause at a positive position, onLoopPlay and
            // onInfoBufferingEnd all set state 1; only start also begins progress updates.
            controllerView.setState(1);
            controllerView.startProgressUpdate();
            controllerView.hideBuffering();
        }
    }

    @Override
    public void onVideoResume() {
        Log.i(TAG, "onVideoResume");
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.showController();
        }
    }

    @Override
    public void onVideoPause(int position) {
        Log.i(TAG, "onVideoPause");
        // A pause at position 0 or below leaves the view's state unchanged.
        if (position > 0) {
            if (controllerView != null) {
                controllerView.setState(1);
            }
        }
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
        if (controllerView != null) {
            // Completion sets state 3 and shows the controller while hiding the spinner.
            controllerView.setState(3);
            controllerView.showController();
            controllerView.hideBuffering();
        }
    }

    @Override
    public void onVideoRelease() {
        Log.i(TAG, "onVideoRelease");
        if (controllerView != null) {
            controllerView.hideController();
            controllerView.resetController();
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
        if (controllerView != null) {
            controllerView.showFullScreenUi();
        }
    }

    @Override
    public void onExitFullScreen() {
        Log.i(TAG, "onExitFullScreen");
        if (controllerView != null) {
            controllerView.hideFullScreenUi();
        }
    }

    @Override
    public void onSetMute(boolean mute) {
        Log.i(TAG, "onSetMute");
        if (controllerView != null) {
            controllerView.setMute(mute);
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
        // Unlike the other event handlers, this one has no null check on the view.
        controllerView.hideController();
    }

    @Override
    public void onLoopPlay() {
        Log.i(TAG, "onLoopPlay");
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.showController();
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
            // playModel is passed unchanged to setDuration, and then the controller is reset.
            controllerView.setDuration(playModel);
            controllerView.resetController();
        }
    }

    @Override
    public void onInfoBufferingStart() {
        Log.i(TAG, "onInfoBufferingStart");
        if (controllerView != null) {
            // Buffering sets state 2 and shows both the controller and the spinner.
            // onInfoBufferingEnd hides the spinner and returns to state 1.
            controllerView.setState(2);
            controllerView.showController();
            controllerView.showBuffering();
        }
    }

    @Override
    public void onInfoBufferingEnd(boolean showController) {
        Log.i(TAG, "onInfoBufferingEnd show = " + showController);
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.hideBuffering();
            // The controller is shown again only when the player asks; the spinner is hidden
            // either way.
            if (showController) {
                controllerView.showController();
            }
        }
    }

    @Override
    public void onSurfaceViewClicked() {
        Log.i(TAG, "onSurfaceViewClicked");
        if (controllerView != null) {
            // A tap on the video surface toggles the controller, the same as toggleController.
            controllerView.toggleController();
        }
    }

    /**
     * Full screen turns landscape only for a video wider than tall, which the player decides from
     * the same sizes the screen passes this on, so nothing more is needed here.
     */
    public void setLandscapeAllowed(boolean allowed) {
    }

    /**
     * How far the screen's bottom bar reaches over the video; the timeline is raised by it, and 0
     * puts it back.
     */
    public void setVideoOffset(int offset) {
        // Takes the same path as setBottomPadding, so the offset lands on the view's timeline
        // padding.
        setBottomPadding(offset);
    }

    public void setPlayButtonSize(int s) {
        // Skipped when there is no view.
        if (controllerView != null) {
            controllerView.setPlayBtnWh(s);
        }
    }

}
