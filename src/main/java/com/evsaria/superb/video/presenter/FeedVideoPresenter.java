/*
 * Drives auto-play for a vertically scrolling feed of VideoItem cells. Scroll callbacks cancel
 * pending checks and post message 1 200 ms after the list goes idle; handleMsg then runs
 * checkAutoPlay. That check picks the first visible video that is at least half shown and not full
 * screen, pauses the other playing cell, and starts the target under network and mute rules. A
 * non-Wi-Fi popup with an auto-play switch and a delayed message 2 lets the user mute or release
 * playback. The PresenterHost supplies the list, player readiness, auto-play permission and the
 * active screen region.
 */
package com.evsaria.superb.video.presenter;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.uikit.widget.ObservableRecyclerView;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.playback.VolumeDucker;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;

public class FeedVideoPresenter extends AbsVideoPresenter {

    /**
     * Static, so shared by every instance: only the first start through checkAutoPlay's
     * fresh-start path may duck the volume.
     */
    private static boolean firstTipPending = true;
    private int popupHeight;
    private int lastScrollState = 0;
    private PopupWindow wifiPopup;
    private PresenterHost host;
    /**
     * Set when the muted off-Wi-Fi path arms message 2; it suppresses the Wi-Fi tip once and is
     * cleared the next time checkAutoPlay reaches its start path.
     */
    private boolean wifiSwitchPending = false;
    /**
     * Tested before checkAutoPlay touches the list, so when false it neither starts nor pauses any
     * cell.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Resyncs the player position after every global layout of the list's view tree; onResume
     * registers it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            VideoPlayerManager.getInstance().syncPosition();
        }
    };

    public FeedVideoPresenter(Activity activity, LifecycleOwner owner, VideoHost videoHost, PresenterHost presenterHost) {
        super(activity, owner, videoHost);
        owner.getLifecycle().addObserver(this);
        host = presenterHost;
        this.activity = activity;
        this.videoHost = videoHost;
        // Read once here; both the popup size and its offset in showWifiPopup depend on it.
        popupHeight = activity.getResources().getDimensionPixelSize(R.dimen.video_close_auto_popup_height);
    }

    @Override
    void onCreate() {
        super.onCreate();
        // Preloading runs from create to destroy; onDestroy stops it before the base marks the
        // presenter destroyed.
        VideoPlayerManager.getInstance().startPreloadService();
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        super.onResume();
        if (userVisible) {
            if (host != null) {
                if (host.getRecyclerView() != null) {
                    // Removing before adding keeps repeated resumes from registering the same
                    // listener twice.
                    ViewTreeObserver observer = host.getRecyclerView().getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(layoutListener);
                    observer.addOnGlobalLayoutListener(layoutListener);
                    // Only an ObservableRecyclerView reports offset changes; each resume replaces
                    // its listener with a new one that resyncs the position.
                    if (host.getRecyclerView() instanceof ObservableRecyclerView) {
                        ((ObservableRecyclerView) host.getRecyclerView()).setOffsetTopAndBottomListener(new ObservableRecyclerView.OffsetTopAndBottomListener() {
                            @Override
                            public void onOffsetChanged(int offset) {
                                VideoPlayerManager.getInstance().syncPosition();
                            }
                        });
                    }
                }
                // The host's visible rect becomes the player's active region; setUserVisible
                // repeats this when the presenter turns visible while resumed.
                if (host.getVisibleRect() != null) {
                    VideoPlayerManager.getInstance().setActiveRegion(host.getVisibleRect());
                }
            }
            VideoPlayerManager.getInstance().resume(activity);
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    @Override
    void onPause() {
        super.onPause();
        // The base already dropped pending checks; the player is paused only if this presenter was
        // visible.
        if (userVisible)
            VideoPlayerManager.getInstance().pause();
    }

    @Override
    void onDestroy() {
        VideoPlayerManager.getInstance().stopPreloadService();
        super.onDestroy();
    }

    public void scheduleAutoPlay() {
        if (resumed && userVisible) {
            // Clearing first leaves a single pending check, so repeated calls within 200 ms push
            // it back instead of queuing several.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int childCount = recyclerView.getChildCount();
        // A check is posted only when the list is idle and has child views; dragging or settling
        // cancels the pending one.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && childCount > 0) {
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            handler.removeMessages(1);
        }
        lastScrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Every scroll step cancels the pending check, so a fling cannot trigger one midway.
        handler.removeMessages(1);
    }

    public void showVideoView() {
        if (videoHost != null && videoHost.getContainer() != null) {
            videoHost.getContainer().setVisibility(View.VISIBLE);
        }
    }

    public void hideVideoView() {
        if (videoHost != null && videoHost.getContainer() != null) {
            videoHost.getContainer().setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        // The old value is read before the base overwrites it, so the restart below runs only on a
        // hidden-to-visible change.
        boolean lastVisible = userVisible;
        super.setUserVisible(visible);
        if (visible && resumed) {
            if (host.getVisibleRect() != null) {
                VideoPlayerManager.getInstance().setActiveRegion(host.getVisibleRect());
            }
        }
        if (!lastVisible && visible) {
            VideoItem videoItem = findPlayableHolder();
            // restart the playing item in state 2 when becoming visible again
            if (videoItem != null && videoItem.getState() == 2) {
                videoItem.pause();
                videoItem.play();
            }
        }
    }

    @Override
    public void checkAutoPlay() {
        // Guards run in order: lifecycle, enabled flag, player environment, host readiness, then a
        // LinearLayoutManager. Any failure returns without pausing anything.
        if (!resumed || !userVisible) return;
        if (!autoPlayEnabled) return;
        if (!VideoPlayerManager.getInstance().isEnvSetUp(activity)) return;
        if (host == null || !host.isPlayerReady()) return;
        RecyclerView recyclerView = host.getRecyclerView();
        if (recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        int firstVisibleItem;
        int lastVisibleItem;
        firstVisibleItem = llm.findFirstVisibleItemPosition();
        lastVisibleItem = llm.findLastVisibleItemPosition();

        RecyclerView.ViewHolder target = null;
        RecyclerView.ViewHolder top = null;
        RecyclerView.ViewHolder bottom = null;
        VideoItem lastVideoHolder = null;
        // Example: positions 3 to 6 are visible, 4 is not a video and 6 is in state 3. Then top is
        // 3 and bottom is 5. If 3 shows 40% and 5 shows 100%, the target is 5.
        int index = firstVisibleItem;
        int count = lastVisibleItem;
        while (index <= lastVisibleItem) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            // items in state 3 are skipped
            if (viewHolder instanceof VideoItem && ((VideoItem) viewHolder).getState() != 3) {
                if (top == null) {
                    top = viewHolder;
                }
                // If several cells are playing, the last one in position order is kept.
                if (((VideoItem) viewHolder).isPlaying2()) {
                    lastVideoHolder = (VideoItem) viewHolder;
                }
                Rect rect = new Rect();
                View itemView = ((VideoItem) viewHolder).getItemView();
                boolean visible = itemView.getLocalVisibleRect(rect);
                // Visible share is the local visible height over the measured height; 300 of 600
                // px gives 0.5, which just qualifies.
                double visiblePercent = 1.0 * (rect.bottom - rect.top) / itemView.getMeasuredHeight();
                // target == null keeps the first qualifying item, so of two half-shown videos the
                // higher one wins.
                if (visible && visiblePercent >= 0.5 && target == null && !((VideoItem) viewHolder).isFullScreen2()) {
                    target = viewHolder;
                }
                bottom = viewHolder;
            }
            index++;
            count--;
        }
        // Only the first and last videos in the range are tested for hiding; a playing cell
        // between them is paused below only as lastVideoHolder.
        pauseIfHidden(top);
        if (bottom != null && bottom != top)
            pauseIfHidden(bottom);
        if (target != null) {
            if (lastVideoHolder != null && target != lastVideoHolder) {
                lastVideoHolder.pause();
            }
            if (!((VideoItem) target).isPlaying2()) {
                // A cell in state 2 is resumed directly, skipping the network and mute checks that
                // a fresh start goes through.
                if (((VideoItem) target).getState() == 2) {
                    ((VideoItem) target).play();
                } else {
                    // These flags come from the video-package manager, a different class from the
                    // imported playback VideoPlayerManager; mobileConnected holds the result of
                    // isWifiConnected.
                    boolean isPlaying = com.evsaria.superb.video.VideoPlayerManager.getInstance().isPlaying();
                    boolean isMutedNow = com.evsaria.superb.video.VideoPlayerManager.getInstance().isMuted();
                    boolean mobileConnected = NetworkUtils.isWifiConnected(activity);
                    // Without network nothing starts; off Wi-Fi it proceeds only when
                    // isPlaying or isMuted is set.
                    if (!NetworkUtils.isNetworkAvailable(activity)) return;
                    if (!mobileConnected && !isMutedNow && !isPlaying) return;
                    // When the previous pass armed the popup timer, the tip is skipped this once.
                    if (!mobileConnected && isPlaying && !wifiSwitchPending) {
                        showWifiTip(activity);
                    }
                    // Cleared on every pass that reaches here, so the suppression above lasts a
                    // single check.
                    wifiSwitchPending = false;
                    // Muted and not playing off Wi-Fi: leaves full screen and, if the host
                    // allows, mutes and arms message 2 for 5000 ms.
                    if (!mobileConnected && !isPlaying && isMutedNow) {
                        com.evsaria.superb.video.VideoPlayerManager.getInstance().setFullScreen(false);
                        if (host != null && host.isAutoPlayAllowed()) {
                            com.evsaria.superb.video.VideoPlayerManager.getInstance().setMute(true);
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 5 * 1000);
                            wifiSwitchPending = true;
                        }
                    }
                    // On Wi-Fi, playback starts only when isPrepared is set.
                    if (!mobileConnected || com.evsaria.superb.video.VideoPlayerManager.getInstance().isPrepared()) {
                        ((VideoItem) target).play();
                        // At this first start, the volume is ducked only if isMutedNow() is false.
                        if (firstTipPending) {
                            firstTipPending = false;
                            if (!com.evsaria.superb.video.VideoPlayerManager.getInstance().isMutedNow())
                                VolumeDucker.getInstance().duckVolume(activity.getBaseContext());
                        }
                    }
                }
            }
        } else {
            // With no candidate at least half shown, the playing video found in the range is
            // paused.
            if (lastVideoHolder != null) {
                lastVideoHolder.pause();
            }
        }
    }

    /**
     * The tip goes through showWifiTip, so the toast still depends on consumeFirstCall().
     */
    public void checkNetworkTip() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        boolean mobileConnected = NetworkUtils.isWifiConnected(activity);
        // Shows the tip when a network is available but Wi-Fi is not.
        if (networkAvailable && !mobileConnected) {
            showWifiTip(activity);
        }
    }

    public void onVideoModelUpdated(VideoModel model) {
        // Outside the visible and resumed state, the update is not forwarded to the player.
        if (userVisible && resumed) {
            VideoPlayerManager.getInstance().replayVideo(model);
        }
    }

    public void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
    }

    /**
     * Returns the first playing, non-state-3 video in the visible range, lowest position first;
     * setUserVisible uses it to restart that cell.
     */
    private VideoItem findPlayableHolder() {
        RecyclerView recyclerView = null;
        if (host != null) {
            recyclerView = host.getRecyclerView();
        }
        if (recyclerView == null) return null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return null;
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = llm.findFirstVisibleItemPosition();
        int lastVisibleItem = llm.findLastVisibleItemPosition();

        for (int index = firstVisibleItem; index <= lastVisibleItem; index++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder instanceof VideoItem && ((VideoItem) viewHolder).getState() != 3) {
                if (((VideoItem) viewHolder).isPlaying2()) {
                    return (VideoItem) viewHolder;
                }
            }
        }
        return null;
    }

    /**
     * Same 50% rule as checkAutoPlay: a playing cell that is off screen, or less than half shown,
     * is paused. Null and non-video holders are ignored.
     */
    private void pauseIfHidden(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null && viewHolder instanceof VideoItem) {
            Rect rect = new Rect();
            boolean visible = ((VideoItem) viewHolder).getItemView().getLocalVisibleRect(rect);
            double visiblePercent = 1.0 * (rect.bottom - rect.top) / ((VideoItem) viewHolder).getItemView().getMeasuredHeight();
            if (!visible || visiblePercent < 0.5) {
                if (((VideoItem) viewHolder).isPlaying2())
                    ((VideoItem) viewHolder).pause();
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The base handles message 1 with its own visibility checks; message 2 is handled here
        // regardless of them.
        super.handleMsg(msg);
        switch (msg.what) {
            case 2:
                // Dismissal needs a popup, a live activity that is not finishing, and a presenter
                // that is not destroyed.
                if (wifiPopup != null && activity != null && !activity.isFinishing() && !destroyed) {
                    wifiPopup.dismiss();
                }
                // After the popup timer, a new check runs only if the video-package manager
                // reports playback.
                if (com.evsaria.superb.video.VideoPlayerManager.getInstance().isPlaying()) {
                    checkAutoPlay();
                }
                break;
        }
    }

    public void showWifiPopup(View anchor) {
        if (anchor == null) return;
        initWifiPopup();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Places the popup's top popupHeight plus 7 dp above the anchor's screen top, centered
        // horizontally. With anchor y 900, popupHeight 120 and 7 dp = 21 px at density 3, the
        // offset is 759.
        wifiPopup.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) (y - popupHeight - UIUtils.dip2Px(activity, 7f)));
    }

    private void initWifiPopup() {
        // Built once and reused; later calls only show the existing window.
        if (wifiPopup == null) {
            View content = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.video_popup_tip_not_wifi, null);
            Switch autoPlay = content.findViewById(R.id.video_sw_auto_play);
            autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle restarts the 500 ms message 2, which dismisses the popup and may
                    // recheck. On sets mute and schedules a check; off releases the video.
                    handler.removeMessages(2);
                    com.evsaria.superb.video.VideoPlayerManager.getInstance().setMute(isChecked);
                    if (!isChecked) VideoPlayerManager.getInstance().releaseVideo(activity);
                    else scheduleAutoPlay();
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            });
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.video_close_auto_popup_margin_left_right);
            // Full screen width minus the side margin twice; for example, 1080 - 2 × 48 = 984 px.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels - margin * 2;
            // Focusable and outside-touchable, so a tap outside the popup can close it.
            wifiPopup = new PopupWindow(content, width, popupHeight, true);
            wifiPopup.setWidth(width);
            wifiPopup.setHeight(popupHeight);
            wifiPopup.setOutsideTouchable(true);
            wifiPopup.setAnimationStyle(0);
            wifiPopup.setClippingEnabled(false);
            wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }

    }

    /**
     * Supplies the list to scan, player readiness, whether the muted path may mute and arm the
     * popup timer, and the region passed to setActiveRegion.
     */
    public interface PresenterHost {

        RecyclerView getRecyclerView();

        boolean isPlayerReady();

        boolean isAutoPlayAllowed();

        Rect getVisibleRect();
    }
}
