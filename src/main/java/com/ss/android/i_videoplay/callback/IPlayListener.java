/*
 * Callback interface through which a video player reports its playback lifecycle, progress,
 * seeking, buffering, full-screen, mute, controller and error events. The nested Stub implements
 * every method with an empty body, so a listener can extend it and override only the events it
 * needs.
 */
package com.ss.android.i_videoplay.callback;

/**
 * What a video player reports while it plays.
 */
public interface IPlayListener {
    /**
     * As interface members these methods are implicitly public and abstract; a class implementing
     * the interface directly must define every one of them.
     */
    void onVideoPrepare();

    void onVideoStart();

    void onVideoResume();

    void onVideoPause(int interruptType);

    void onVideoComplete();

    void onVideoRelease();

    void onVideoOver();

    void onUpdateProgress(int progress);

    void onEnterFullScreen();

    void onExitFullScreen();

    void onSetMute(boolean mute);

    void onSeekProgress(int progress);

    void setAutoPlay(boolean autoPlay);

    void onControllerShowOrHide(boolean show);

    void onError(int what, int extra);

    void onReplay();

    void onLoopPlay();

    void onSeekStart();

    void onSeekComplete();

    void doResume();

    void doPlay(int duration);

    void onInfoBufferingStart();

    void onInfoBufferingEnd(boolean success);

    void onSurfaceViewClicked();

    /**
     * A listener that ignores everything; subclasses override what they need.
     */
    abstract class Stub implements IPlayListener {
        /**
         * Stub is implicitly public and static as a member of an interface, and abstract although
         * it declares no abstract method, so it can only be used through a subclass.
         */
        @Override
        public void onVideoPrepare() {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoPause(int interruptType) {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoRelease() {
        }

        @Override
        public void onVideoOver() {
        }

        @Override
        public void onUpdateProgress(int progress) {
        }

        @Override
        public void onEnterFullScreen() {
        }

        @Override
        public void onExitFullScreen() {
        }

        @Override
        public void onSetMute(boolean mute) {
        }

        @Override
        public void onSeekProgress(int progress) {
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
        }

        @Override
        public void onControllerShowOrHide(boolean show) {
        }

        /**
         * Errors are ignored by default; a subclass that has to react to playback failures must
         * override this.
         */
        @Override
        public void onError(int what, int extra) {
        }

        @Override
        public void onReplay() {
        }

        @Override
        public void onLoopPlay() {
        }

        @Override
        public void onSeekStart() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void doResume() {
        }

        @Override
        public void doPlay(int duration) {
        }

        /**
         * Buffering start and end are separate calls, so a subclass that tracks buffering state
         * should override both.
         */
        @Override
        public void onInfoBufferingStart() {
        }

        @Override
        public void onInfoBufferingEnd(boolean success) {
        }

        @Override
        public void onSurfaceViewClicked() {
        }
    }
}
