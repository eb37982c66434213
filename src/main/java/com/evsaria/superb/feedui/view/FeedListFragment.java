/*
 * Drives a feed list page on top of BaseFeedFragment, keyed by a numeric list type read from the
 * arguments and turned into a string for the view model, the refresh timestamp and the dislike
 * header part. Scroll callbacks, refresh start and load-state changes all go through reportScroll,
 * which keeps a running vertical offset and passes it to a host activity that implements
 * LayoutListener. Resume, pause and user-visibility changes all lead to onVisibilityChanged;
 * hiding the page closes any dialog and records the list's refresh time, which isCacheExpired
 * later compares with the clock to pick the first or a later load. Page primary and secondary
 * callbacks show or hide the video presenter's view and re-check autoplay.
 */
package com.evsaria.superb.feedui.view;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.NetworkUtils;
import com.evsaria.android.uikit.base.PagePrimaryListener;
import com.evsaria.ies.uikit.base.PageVisibilityListener;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.CountCellMapper;
import com.evsaria.superb.feedui.docker.part.header.DislikeHeaderPart;
import com.evsaria.superb.feedui.util.FeedSettings;
import com.evsaria.superb.feedui.viewmodel.FeedListViewModel;
import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.feedui.widget.HighlightLoadingView;
import com.evsaria.superb.i_feedui.callback.LayoutListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellScrollTracker;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;
import com.evsaria.superb.video.playback.VideoPlayerManager;

import java.util.HashMap;
import java.util.Map;

public class FeedListFragment extends BaseFeedFragment implements PagePrimaryListener, PageVisibilityListener, FeedCellScrollTracker.ScrollListener {
    private static final String TAG = FeedListFragment.class.getSimpleName();

    /**
     * Numeric list type from the arguments, 0 when there are none; getListType hands it out as its
     * decimal string, so 7 becomes "7".
     */
    private int listType;
    private String eventType;

    private View loadingView;
    private Rect contentPadding;
    private Map<String, Object> eventParams;

    /**
     * While false, reportScroll sends 0 in place of the running offset; setLoadingState sets it to
     * the opposite of the loading flag.
     */
    private boolean shouldTrackScroll = true;
    /**
     * Sum of the dy values seen since the list was last at vertical offset 0.
     */
    private int totalScrollY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate runs, so any overridden method reached from
        // it, such as getListType, already sees them.
        Bundle args = getArguments();
        listType = args != null ? args.getInt("bundle_list_type") : 0;
        eventType = args != null ? args.getString("bundle_event_type", "") : "";

        super.onCreate(savedInstanceState);

        // Adds the dislike header controller for FeedCellView cells and subscribes this fragment
        // to its own list scroll callbacks.
        dockerManager.registerController(FeedCellView.class, new DislikeHeaderPart(this, dockerManager));
        addScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here but not attached; setRefreshing adds it over the root view only for refresh
        // type 2.
        loadingView = new HighlightLoadingView(inflater.getContext());
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected FeedViewModel createViewModel() {
        // The view model is scoped to this fragment and created by a factory that is given the
        // list key.
        FeedListViewModel viewModel = ViewModelProviders.of(this, new FeedListViewModel.ListViewModelFactory(getListType())).get(FeedListViewModel.class);
        CountCellMapper.CountCellData marginData = new CountCellMapper.CountCellData();
        // The count field carries a dimension resource id, not a number.
        marginData.count = R.dimen.feedui_cell_part_margin_half;
        viewModel.setListener(marginData);
        return viewModel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page the user can see reports visibility on resume, so hidden pages in a pager
        // stay quiet.
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; the next onCreateView builds a new one.
        loadingView = null;
    }

    @Override
    protected String getListType() {
        return String.valueOf(listType);
    }

    @Override
    protected void setLoadingState(boolean loading, int errorCode) {
        super.setLoadingState(loading, errorCode);
        // Except for refresh type 3, the update is posted to the list so it runs after the current
        // layout pass: tracking stops while loading, and a zero-delta report then sends an offset
        // of 0 during loading or the kept total after it.
        if (currentRefreshType != 3) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    shouldTrackScroll = !loading;
                    reportScroll(0, 0);
                }
            });
        }
    }

    @Override
    protected void setRefreshing(boolean refreshing) {
        if (!isReady()) {
            return;
        }
        int refreshType = currentRefreshType;
        // Refresh type 2 replaces the base refresh indicator: the list jumps to the top, the
        // full-size loading view covers the root view, and the cells are cleared. Ending a refresh
        // removes that view when it is attached and only otherwise calls the base class.
        if (refreshing) {
            if (refreshType == 2 && getView() instanceof ViewGroup) {
                listView.scrollToPosition(0);
                ((ViewGroup) getView()).addView(loadingView);
                adapter().clearCells();
                return;
            }
            super.setRefreshing(true);
        } else {
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            } else {
                super.setRefreshing(false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Repeats of the current hint are ignored; the change is passed on only when ready and
        // resumed, since onResume and onPause cover the other cases.
        if (isVisibleToUser != getUserVisibleHint()) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isReady() && isResumed()) {
                onVisibilityChanged(isVisibleToUser);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            dismissDialog();
            // Hiding the page records the refresh time for this list key, which isCacheExpired
            // reads back.
            FeedSettings.INSTANCE.setLastRefreshTime(getListType());
        }
    }

    @Override
    protected void refreshIfFirst() {
        // The first load reloads only when the cache is stale and NetworkUtils.isNetworkAvailable
        // passes. Otherwise it loads with mode 5. Later calls pull-refresh only when the cache is
        // stale.
        if (isFirstLoad) {
            if (isCacheExpired() && NetworkUtils.isNetworkAvailable(getActivity())) {
                reloadFeed();
            } else {
                loadData(5);
            }
        } else if (isCacheExpired()) {
            pullRefresh();
        }
    }

    private boolean isCacheExpired() {
        long lastRefreshTime = FeedSettings.INSTANCE.getLastRefreshTime(getListType());
        // Math.abs also marks a stored time that lies ahead of the clock as stale; with a 600000
        // ms timeout, a time stored 700000 ms earlier gives true and one 300000 ms earlier gives
        // false.
        return Math.abs(System.currentTimeMillis() - lastRefreshTime) > FeedSettings.INSTANCE.getAutoRefreshTimeout();
    }

    @Override
    public void onPagePrimary() {
        if (videoPresenter != null) {
            videoPresenter.showVideoView();
            videoPresenter.setUserVisible(true);
            videoPresenter.checkAutoPlay();
            videoPresenter.scheduleAutoPlay();
        }
    }

    @Override
    public void onPageSecondary() {
        if (videoPresenter != null) {
            videoPresenter.hideVideoView();
            videoPresenter.setUserVisible(false);
            videoPresenter.checkAutoPlay();
        }
    }

    @Override
    protected Rect getVideoClipRect() {
        //tabHeight
        if (contentPadding == null) {
            // Worked out once and cached; with no activity the top inset is 0, and that zero rect
            // stays cached too.
            int tabHeight = getActivity() != null ?
                    FeedListFragment.this.getResources().getDimensionPixelSize(R.dimen.feedui_category_tab_height) : 0;
            contentPadding = new Rect(0, tabHeight, 0, 0);
        }

        return contentPadding;
    }

    @Override
    public Map<String, Object> toMap() {
        // Built on the first call and reused; eventType is only set in onCreate.
        if (eventParams == null) {
            eventParams = new HashMap<>();
            eventParams.put("event_page", "feed");
            eventParams.put("channel", eventType);
        }
        return eventParams;
    }

    @Override
    public void onScrollStateChanged2(RecyclerView recyclerView, int state) {
        reportScroll(0, 0);
    }

    @Override
    public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
        reportScroll(dx, dy);
    }

    private void reportScroll(int dx, int dy) {
        if (listView == null || !getUserVisibleHint()) {
            return;
        }

        // Back at the top the total resets rather than summing further; for example dy 30 then 20
        // gives 50, and a return to offset 0 gives 0.
        if (listView.computeVerticalScrollOffset() == 0) {
            totalScrollY = 0;
        } else {
            totalScrollY += dy;
        }

        FragmentActivity activity = getActivity();
        // Only a host implementing LayoutListener is told; the second argument is always 0.
        if (activity instanceof LayoutListener) {
            ((LayoutListener) activity).onLayoutChanged(
                    listView.getScrollState(),
                    0,
                    shouldTrackScroll ? totalScrollY : 0,
                    dx, dy);
        }
    }

    @Override
    public void onRefresh(int refreshType) {
        // A refresh releases any playing video before the loading state shows, then reports the
        // current offset.
        VideoPlayerManager.getInstance().releaseVideo(getActivity());
        showLoading();
        reportScroll(0, 0);
    }
}
