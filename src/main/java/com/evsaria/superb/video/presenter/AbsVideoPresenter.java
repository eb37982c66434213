/*
 * Base presenter that ties inline video playback to an Android lifecycle and to a RecyclerView's
 * scroll events. Lifecycle callbacks and setUserVisible keep the resumed and userVisible flags.
 * The shared VideoPlayerManager environment is set up on create, and again whenever the presenter
 * is both resumed and visible, whichever of the two arrives last. Scroll callbacks resync the
 * player position and update scrollDirection. A delayed message 1 on the handler makes handleMsg
 * call the subclass's checkAutoPlay, but only while visible, resumed and not destroyed; onPause
 * and stopPlayback drop any pending one.
 */
package com.evsaria.superb.video.presenter;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.ss.android.i_videoplay.config.PlayerOption;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.view2.VideoHost;

public abstract class AbsVideoPresenter implements LifecycleObserver, WeakHandler.IHandler, AutoPlayChecker {

    /**
     * Messages come back to handleMsg; what == 1 means run an auto-play check, and subclasses may
     * use other codes.
     */
    protected Handler handler = new WeakHandler(this);
    Activity activity;
    VideoHost videoHost;
    boolean resumed, destroyed;
    boolean userVisible = false;
    // 1 while scrolling toward the end of the list, 2 toward its start
    int scrollDirection = 2;

    private LifecycleOwner lifecycleOwner;

    public AbsVideoPresenter(Activity activity, LifecycleOwner owner, VideoHost videoHost) {
        owner.getLifecycle().addObserver(this);
        this.lifecycleOwner = owner;
        this.activity = activity;
        this.videoHost = videoHost;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // Setup needs both a container and a player service; without either there is no
        // environment until a later resume or visibility change tries again under the same test.
        if (videoHost != null && videoHost.getContainer() != null && videoHost.getPlayerService() != null) {
            VideoPlayerManager.getInstance().setUpEnv(activity, videoHost.getContainer(), videoHost.getPlayerService(), createPlayerConfig());
        }
        destroyed = false;
    }

    /**
     * Subclasses override this to give their own player options; a new option set is built on
     * every setUpEnv call.
     */
    PlayerOption createPlayerConfig() {
        return new PlayerOption.Builder().buildDefault();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        resumed = true;
        if (userVisible && videoHost != null && videoHost.getContainer() != null && videoHost.getPlayerService() != null) {
            VideoPlayerManager.getInstance().setUpEnv(activity, videoHost.getContainer(), videoHost.getPlayerService(), createPlayerConfig());
            VideoPlayerManager.getInstance().syncPosition();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        resumed = false;
        // Drops a pending auto-play check so it cannot fire while paused.
        handler.removeMessages(1);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        destroyed = true;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        VideoPlayerManager.getInstance().syncPosition();
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The list edges win over dy: at the top the direction is 2 and at the bottom 1, whatever
        // the delta. In the middle, dy = 12 gives 1 and dy = -12 gives 2, while dy = 0 keeps the
        // previous value.
        if (!recyclerView.canScrollVertically(-1)) {
            scrollDirection = 2;
        } else if (!recyclerView.canScrollVertically(1)) {
            scrollDirection = 1;
        } else if (dy > 0) {
            scrollDirection = 1;
        } else if (dy < 0) {
            scrollDirection = 2;
        }
        VideoPlayerManager.getInstance().syncPosition();
    }

    public void setUserVisible(boolean visible) {
        userVisible = visible;
        // Mirror of onResume: whichever of resume and visibility comes second sets up the
        // environment.
        if (visible && resumed && videoHost != null && videoHost.getContainer() != null && videoHost.getPlayerService() != null) {
            VideoPlayerManager.getInstance().setUpEnv(activity, videoHost.getContainer(), videoHost.getPlayerService(), createPlayerConfig());
            VideoPlayerManager.getInstance().syncPosition();
        }
    }

    public void stopPlayback() {
        if (activity != null)
            VideoPlayerManager.getInstance().releaseVideo(activity);
        handler.removeMessages(1);
    }

    @Override
    public void handleMsg(Message msg) {
        // Delayed messages can still be delivered after the owner is destroyed, so they are
        // dropped then.
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        if (userVisible && resumed)
            if (msg.what == 1) {
                checkAutoPlay();
            }
    }

    /**
     * The toast appears only when consumeFirstCall() returns false; this manager is the one in the
     * video package, not the playback one imported above.
     */
    void showWifiTip(Context context) {
        final boolean firstCall = com.evsaria.superb.video.VideoPlayerManager.getInstance().consumeFirstCall();
        if (!firstCall)
            UIUtils.displayToast(context, R.string.tip_not_under_wifi, Gravity.TOP);
    }
}
