/*
 * Plays the GIFs among a list of images one after another, cycling through them in a queue. reset
 * builds one item per GIF entry, keeping its order among GIFs and its position in the whole list;
 * a GifDraweeListener per image then tracks that item's load state and hands over its animation.
 * When an animation stops, the listener posts a step that picks the next loaded item and starts
 * it, so playback moves around the queue. A loop is counted each time the last GIF starts, and
 * maxLoops caps the loops, with -1 meaning no cap. play, pause and stop switch a three-state flag
 * that each step checks first.
 */
package com.evsaria.android.uikit.widget;

import android.graphics.drawable.Animatable;
import android.os.Message;

import com.ss.android.image.ImageInfo;
import com.evsaria.common.utility.Logger;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.facebook.fresco.animation.frame.FrameScheduler;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class GifPlayController {

    public interface PlaybackListener {
        void onFrame(boolean isStart, String url, int index);
    }

    private enum PlayState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    private static final String TAG = GifPlayController.class.getSimpleName();

    /**
     * Queue order is the play order; selectNext moves each item it looks at to the tail.
     */
    private final Queue<GifItem> items = new ArrayDeque<>();
    private PlaybackListener playbackListener;
    private PlaybackListener frameListener;
    private int completedLoops;
    /**
     * A value of -1 means no limit, and 0 blocks playback in canPlay.
     */
    private int maxLoops = -1;
    private PlayState playState = PlayState.STOPPED;
    private GifItem currentItem;

    public void play() {
        if (isPlaying()) {
            return;
        }
        playState = PlayState.PLAYING;
        playCurrent();
    }


    /**
     * Pausing stops playback the same way stop does, then marks the state PAUSED so that isActive
     * stays true.
     */
    public void pause() {
        if (isPaused() || isStopped()) {
            return;
        }
        stop();
        playState = PlayState.PAUSED;
    }

    public void stop() {
        if (!isStopped()) {
            playState = PlayState.STOPPED;
            if (currentItem != null) {
                if (currentItem.animation != null) {
                    currentItem.animation.stop();
                    // An animation with a finite loop count is put back on its first frame, so a
                    // later start begins from there.
                    if (currentItem.animation instanceof AnimatedDrawable2){
                        AnimatedDrawable2 aniDrawable = (AnimatedDrawable2)currentItem.animation;
                        if (aniDrawable.getLoopCount()>0){
                            aniDrawable.jumpToFrame(0);
                        }
                    }
                }
                currentItem = null;
            }
            // The queue is turned back so that the first GIF is at its head and the next play
            // starts from it.
            rotateQueue();
        }
    }

    /**
     * Moves head items to the tail until the item with index 0 leads, looking at each item at most
     * once. Example: indices [2, 0, 1] become [0, 1, 2] after one move.
     */
    private void rotateQueue() {
        for (int i = 0; i < items.size(); i++) {
            GifItem item = items.peek();
            if (item.index == 0) {
                break;
            }
            items.poll();
            items.offer(item);
        }
    }

    public boolean isActive() {
        return isPlaying() || isPaused();
    }

    public boolean isPlaying() {
        return playState == PlayState.PLAYING;
    }

    public boolean isPaused() {
        return playState == PlayState.PAUSED;
    }

    public boolean isStopped() {
        return playState == PlayState.STOPPED;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    void setFrameListener(PlaybackListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Releases every old item, then adds one item per GIF entry; index counts GIFs only, and
     * position is the entry's place in the list. Example: the entries GIF, still, GIF give items
     * (0, 0) and (1, 2).
     */
    void reset(List<ImageInfo> imageInfos) {
        completedLoops = 0;
        currentItem = null;
        for (GifItem item : items) {
            item.release();
        }
        items.clear();
        for (int i = 0, j = 0; i < imageInfos.size(); i++) {
            if (imageInfos.get(i).mIsGif) {
                items.offer(new GifItem(j++, i, imageInfos.get(i).mUri));
            }
        }
    }

    int size() {
        return items.size();
    }

    /**
     * Returns null when the position holds no GIF; listeners created for such images then ignore
     * their load callbacks.
     */
    GifItem findItem(int position) {
        for (GifItem item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private void notifyFrame(boolean isStart, String url, int index) {
        if (playbackListener != null) {
            playbackListener.onFrame(isStart, url, index);
        }
        if (frameListener != null) {
            frameListener.onFrame(isStart, url, index);
        }
    }

    private void playCurrent() {
        if (!isPlaying() || !canPlay()) {
            return;
        }
        // A failed current item is passed over in favour of the next usable one.
        if (currentItem == null || currentItem.state == GifItem.STATUS_FAILED) {
            selectNext();
        }
        if (currentItem == null) {
            return;
        }
        GifItem item = currentItem;
        if (item.state == GifItem.STATUS_DONE) {
            Animatable animatable = item.animation;
            // A running animation is left alone unless it is the only item, so a single GIF starts
            // again after each stop.
            if (animatable != null && (!animatable.isRunning() || items.size() == 1)) {
                notifyFrame(true, item.uri, item.position);
                // count a loop when the last gif starts
                if (maxLoops != -1 && item.index == items.size() - 1) {
                    completedLoops++;
                }
                animatable.start();
            }
        } else if (item.state == GifItem.STATUS_SUBMITTED) {

        }
    }

    private void selectNext() {
        if (!isPlaying() || !canPlay()) {
            return;
        }
        // Takes the head, moves it to the tail and keeps the first item that is loaded or still
        // loading. Because the chosen item ends up at the tail, the next call begins with the item
        // after it; if no item qualifies, the current item becomes null.
        for (int i = 0; i < items.size(); i++) {
            GifItem item = items.poll();
            items.offer(item);
            if (item.state == GifItem.STATUS_DONE || item.state == GifItem.STATUS_SUBMITTED) {
                currentItem = item;
                return;
            }
        }
        currentItem = null;
    }

    public boolean canPlay() {
        // Playback needs at least one item and, when a cap is set, fewer completed loops than the
        // cap.
        return !items.isEmpty() && (maxLoops == -1 || (maxLoops != 0 && completedLoops < maxLoops));
    }

    /**
     * Wraps the animation backend so that getFrameDurationMs returns frameDurationMs, which the load callback
     * sets.
     */
    private static class FrameDurationBackend extends AnimationBackendDelegate<AnimationBackend> {

        /**
         * Set from the frame count in onFinalImageSet; every frame gets this same duration.
         */
        private int frameDurationMs;

        private FrameDurationBackend(AnimationBackend delegate) {
            super(delegate);
        }

        @Override
        public int getFrameDurationMs(int frameNumber) {
            return frameDurationMs;
        }
    }

    static class GifItem {
        private static final int STATUS_INIT = 0;
        private static final int STATUS_SUBMITTED = 1;
        private static final int STATUS_DONE = 2;
        private static final int STATUS_FAILED = 3;
        /**
         * index is the item's place among GIFs and drives the queue reset and the loop count;
         * position is its place in the full image list and is what the callbacks report.
         */
        private int index;
        private int position;
        private final String uri;
        /**
         * The state goes to SUBMITTED on submit, DONE on the final image, FAILED on failure, and
         * back to INIT on release.
         */
        private int state = STATUS_INIT;

        private Animatable animation;

        GifItem(int index, int position, String uri) {
            this.index = index;
            this.position = position;
            this.uri = uri;
        }

        void release() {
            if (animation != null) {
                animation.stop();
                animation = null;
            }
        }
    }

    /**
     * One listener serves each image view; it binds to the item at its position and feeds load
     * results into the controller.
     */
    static class GifDraweeListener extends BaseControllerListener implements WeakHandler.IHandler {

        private GifItem currentItem;
        private GifPlayController controller;
        private WeakHandler handler = new WeakHandler(this);

        GifDraweeListener(int position, GifPlayController controller) {
            this.currentItem = controller.findItem(position);
            this.controller = controller;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            if (currentItem != null) {
                currentItem.state = GifItem.STATUS_SUBMITTED;
            }
        }

        /**
         * Posted after an animation stops; it moves on to the next item only if this one is still
         * loaded.
         */
        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentItem.state == GifItem.STATUS_DONE) {
                    controller.selectNext();
                    controller.playCurrent();
                }
            }
        };

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            if (currentItem != null) {
                currentItem.state = GifItem.STATUS_DONE;
                if (controller.canPlay()) {
                    if (animatable == null) {
                        return;
                    }
                    if (!(animatable instanceof AnimatedDrawable2)) {
                        // other animatables are started directly
                        animatable.start();
                        return;
                    }
                    final AnimatedDrawable2 animation = (AnimatedDrawable2) animatable;
                    animation.setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationStop(AnimatedDrawable2 drawable) {
                            // Ignores stops from an item that is no longer current or whose
                            // animation has been replaced.
                            if (controller.currentItem != currentItem || currentItem.animation != drawable) {
                                return;
                            }
                            controller.notifyFrame(false, currentItem.uri, currentItem.position);
                            if (controller.isPlaying() && controller.canPlay()) {
                                if (currentItem.state == GifItem.STATUS_DONE) {
                                    // The next step is posted to the handler instead of running
                                    // inside the stop callback.
                                    handler.post(frameRunnable);
                                }
                            }
                        }
                    });
                    animation.setDrawListener(new AnimatedDrawable2.DrawListener() {
                        @Override
                        public void onDraw(AnimatedDrawable2 drawable, FrameScheduler frameInfo,
                                      int loopNumber, boolean isDisposed, boolean isFinished,
                                      long bitmapsFetchedForCache, long fetchedCachedBitmap, long bitmapsDecoded,
                                      long bitmapsFetchedForReuse, long bitmapsCreated, long startRenderTime,
                                      long endRenderTime) {
                            // stop manually when the stop callback was not delivered at the end of the last loop
                            if (loopNumber>0&&loopNumber>=drawable.getLoopCount()-1){
                                if (startRenderTime<0&&endRenderTime<0){
                                    if (isFinished&&drawable==currentItem.animation){
                                        Logger.w(TAG,"gif onAnimationStop not call, call stop now");
                                        currentItem.animation.stop();
                                    }
                                }
                            }
                        }
                    });
                    // The frame count sets a per-frame duration, so one loop lasts about a second.
                    // Example: 25 frames give round(1000 / 25) = 40 ms. A count of 0, or of 1000
                    // or more, gives 1 ms.
                    long frameDuration = animation.getFrameCount();
                    int frameDurationMs = frameDuration < 1000 && frameDuration > 0 ? Math.round(1000.0f / frameDuration) : 1;
                    AnimationBackend backend = animation.getAnimationBackend();
                    // The backend is wrapped only once; a later load updates the existing wrapper.
                    if (!(backend instanceof FrameDurationBackend)) {
                        backend = new FrameDurationBackend(backend);
                        animation.setAnimationBackend(backend);
                    }
                    ((FrameDurationBackend) backend).frameDurationMs = frameDurationMs;
                    currentItem.animation = animation;
                    // Playback still goes through playCurrent, which starts only the current or
                    // newly selected item and only while the controller is playing.
                    controller.playCurrent();
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (currentItem != null) {
                currentItem.state = GifItem.STATUS_FAILED;
                // playCurrent then moves past this item if it was current, since a failed current
                // item triggers selectNext.
                currentItem.release();
                controller.playCurrent();
            }
        }

        @Override
        public void onRelease(String id) {
            if (currentItem != null) {
                currentItem.state = GifItem.STATUS_INIT;
                currentItem.release();
                // Only the release of the current item moves playback on to the next one.
                if (controller.currentItem == currentItem) {
                    controller.currentItem = null;
                    controller.playCurrent();
                }
            }
        }

        @Override
        public void handleMsg(Message msg) {

        }
    }
}
