/*
 * Hosts a scrolling list of feed cells fed by a FeedViewModel, with pull-to-refresh, load-more, an
 * empty page and inline video playback. Every load starts in loadData, which records the request
 * type and flips the loading flag. The view model's LiveData result then comes back through
 * handleResult, which hands the cells to FeedAdapter and flips the flag back in setLoadingState.
 * Each flip of that flag updates the spinner, the empty page, the impression tracker and the state
 * listeners, one of which pauses or resumes video auto-play. Scroll events fan out to registered
 * ScrollListeners, and the same scroll callbacks decide when to ask for more items.
 */
package com.evsaria.superb.feedui.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.shell.launch.LaunchTimer;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.ids.LoadMoreController;
import com.evsaria.android.uikit.loadmore.state.ValueProvider;
import com.evsaria.android.uikit.widget.ObservableRecyclerView;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.common.utility.Logger;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.adapter.FeedCallbackAdapter;
import com.evsaria.superb.feedui.docker.adapter.FeedStateAdapter;
import com.evsaria.superb.feedui.repo.bean.CellListModel;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.feedui.util.FeedFpsReporter;
import com.evsaria.superb.feedui.util.analytics.CellEventTracker;
import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.feedui.widget.FeedToast;
import com.evsaria.superb.i_feedui.FeedUiHost;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellActions;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBlocking;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellDetailOpener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellLifecycle;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellScrollTracker;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellState;
import com.evsaria.superb.i_feedui.callback.FeedCallbacks;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.presenter.FeedVideoPresenter;
import com.evsaria.superb.video.view2.VideoAttachListener;
import com.evsaria.superb.video.view2.VideoContainer;
import com.evsaria.superb.video.view2.VideoDataView;
import com.evsaria.superb.video.view2.VideoEventReporter;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;
import com.ss.android.i_videoplay.config.PlayerOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply createViewModel and getListType. The list type keys this fragment's
 * registration with FeedListRepo and is also passed to the list view.
 */
public abstract class BaseFeedFragment extends BaseFragment implements CellPositionListener, MapSource,
        FeedUiHost, FeedCellPersistence, FeedCellLifecycle, FeedCellScrollTracker,
        FeedCellDetailOpener, FeedCallbacks, VideoAttachListener, VideoDataView {
    private static final String TAG = BaseFeedFragment.class.getSimpleName();

    protected FeedViewModel viewModel;
    protected ControllerContext dockerManager;

    protected CommonRefreshLayout refreshLayout;
    protected ObservableRecyclerView listView;
    private FeedAdapter adapter;
    /**
     * True from the start of loadData until the result is handled. While set, loadData and
     * loadMoreIfNeeded start no new request.
     */
    private boolean loading;
    private LoadMoreController impressionTracker;

    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView;

    private View playerView;
    private VideoItem videoPlayer;
    private FeedToast loadingDialog;
    protected FeedVideoPresenter videoPresenter;
    /**
     * Cleared when the first load finishes. Until then, refreshIfFirst starts a pull-refresh
     * whenever the fragment becomes visible, and reportRefreshTime also reports the time since
     * launch.
     */
    protected boolean isFirstLoad = true;
    /**
     * Reset by each loadData call; reportRefreshTime subtracts it from the finish time.
     */
    protected long refreshStartTime = System.currentTimeMillis();
    private final StopWatch stopwatch = new StopWatch();
    protected final CellEventTracker feedLoader = new CellEventTracker(this);
    private final FeedScrollListener scrollListener = new FeedScrollListener();
    private List<StateListener> visibilityListeners = new ArrayList<>();
    /**
     * Set from the last result. When true, load-more fires only with one item left instead of
     * four, and it is driven from drag start rather than from every scroll step.
     */
    private boolean hasNoMoreItems = false;
    /**
     * Taken from the response's isEnabled flag, or cleared by error code 10000003. While false,
     * loadData ignores load-more requests; any later successful response sets it again.
     */
    private boolean serverHasMore = true;
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    /**
     * One of the REFRESH_TYPE_* constants, or 0 before the first load. handleResult reads it to
     * know which kind of request the result answers.
     */
    protected int currentRefreshType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before the adapters below wrap it. The next cast means the
        // host activity must implement VideoHost, or a ClassCastException is thrown.
        viewModel = createViewModel();
        dockerManager = createDockerManager();
        dockerManager.registerController(VideoHost.class, getActivity());
        dockerManager.registerController(FeedCellPresenter.class, feedLoader);
        dockerManager.registerController(VideoEventReporter.class, feedLoader);
        dockerManager.registerController(FeedCellActions.class, new FeedCallbackAdapter(viewModel));
        dockerManager.registerController(FeedCellBlocking.class, new FeedStateAdapter(viewModel));
        dockerManager.registerController(FeedCellState.class, viewModel);
        videoPresenter = new FeedVideoPresenter(getActivity(), this, (VideoHost) getActivity(), presenterCallback);
        videoPresenter.setUserVisible(getUserVisibleHint());
        // Forwards every list scroll event to videoPresenter.
        addScrollListener(videoScrollCallback);
        // Registers this fragment under its list type; onDestroy removes it and clears that list.
        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedListRepo != null) {
            feedListRepo.addFeedListListener(getListType(), this);
        }
        // Receives every loading-state flip from setLoadingState and drives video auto-play from
        // it.
        addStateListener(visibilityChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feedui_base_feed_fragment, container, false);
        refreshLayout = (CommonRefreshLayout) root.findViewById(R.id.feedui_swipe_refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ObservableRecyclerView) root.findViewById(R.id.feedui_list);
        listView.setFpsListener(FeedFpsReporter.instance);
        listView.setLayoutManager(createLayoutManager());
        listView.addOnScrollListener(scrollListener);
        // Registered as a ValueProvider before the adapter is created, so bound cells can reach it
        // through dockerManager. setLoadingState also notifies it when loading flips.
        impressionTracker = new LoadMoreController(listView);
        dockerManager.registerController(ValueProvider.class, impressionTracker);
        adapter = new FeedAdapter(dockerManager);
        listView.setAdapter(adapter);
        // With no animator, the diff updates from FeedAdapter.updateCells are applied without
        // animation.
        listView.setItemAnimator(null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the fragment's lifecycle; onDestroyView removes the observer again.
        viewModel.getFeedData().observe(this, feedObserver);
        listView.setListType(getListType());
    }

    protected abstract FeedViewModel createViewModel();

    protected abstract String getListType();

    protected ControllerContext createDockerManager() {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is not attached to an activity.
        return activity != null ? new ControllerContext(activity, this) : null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.getFeedData().removeObservers(this);
        // Dropping these lets showEmptyView inflate the stub again from the next view hierarchy.
        emptyView = null;
        emptyImageView = null;
        emptyTextView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedListRepo != null) {
            feedListRepo.removeFeedListListener(getListType(), this);
            feedListRepo.clearFeedList(getListType());
        }
        removeStateListener(visibilityChangeListener);
    }

    @Override
    public void showToast(String msg) {
        // Starts a pull refresh, then reports to feedLoader that refreshing is off with the given
        // text. The pull-to-refresh gesture reaches this method with "cell".
        pullRefresh();
        feedLoader.setRefreshing(false, msg);
    }

    public void pullRefresh() {
        loadData(REFRESH_TYPE_PULL);
    }

    protected void reloadFeed() {
        loadData(REFRESH_TYPE_RELOAD);
    }

    /**
     * Request types stored in currentRefreshType. Only LOAD_MORE appends; the other types replace
     * the list or read from disk.
     */
    public static final int REFRESH_TYPE_PULL = 1;
    public static final int REFRESH_TYPE_RELOAD = 2;
    public static final int REFRESH_TYPE_LOAD_MORE = 3;
    public static final int REFRESH_TYPE_DISK_FIRST = 4;
    public static final int REFRESH_TYPE_DISK_ONLY = 5;

    protected void loadData(int type) {
        // Pull, reload and disk loads ignore serverHasMore; only load-more stops once the server
        // reports no more.
        if (loading || (type == REFRESH_TYPE_LOAD_MORE && !serverHasMore)) return;
        refreshStartTime = System.currentTimeMillis();
        currentRefreshType = type;
        // Sets loading before the request goes out, so a result that arrives at once still flips
        // the flag back to false.
        setLoadingState(true, 0);
        switch (type) {
            case REFRESH_TYPE_PULL:
            case REFRESH_TYPE_RELOAD:
                viewModel.refresh();
                break;

            case REFRESH_TYPE_LOAD_MORE:
                viewModel.loadMore();
                // Only load-more tells feedLoader that refreshing has started.
                feedLoader.setRefreshing(true, "cell");
                break;
            case REFRESH_TYPE_DISK_FIRST:
                viewModel.loadDiskFirst();
                break;
            case REFRESH_TYPE_DISK_ONLY:
                viewModel.loadDiskOnly();
                break;
        }
    }

    private final CommonRefreshLayout.OnRefreshListener refreshListener = new CommonRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            BaseFeedFragment.this.showToast("cell");
        }
    };

    private final Observer<ApiResult<CellListModel>> feedObserver = new Observer<ApiResult<CellListModel>>() {
        @Override
        public void onChanged(ApiResult<CellListModel> result) {
            handleResult(result);
        }
    };

    /**
     * Called for each value the view model emits. A null or failed result leaves the adapter's
     * cells unchanged.
     */
    protected void handleResult(ApiResult<CellListModel> result) {
        if (result != null && result.isSuccess()) {
            CellListModel data = result.getData();
            serverHasMore = data.isEnabled();
            if (!serverHasMore) {
                MonitorReporter.logDebug("debug_load_more",
                        "list: " + getListType() + ". response, server no more. " + System.currentTimeMillis());
            }
            List<CellModel<?>> cells = data.getCellItems();
            // updateCells drops null and unregistered cells from this list in place and returns
            // the net change in size.
            int diff = adapter().updateCells(cells);
            // Example: a load-more that returns the same 20 cells already shown gives diff 0, so
            // no more items are expected. A response of 4 or fewer cells sets the flag for any
            // request type.
            hasNoMoreItems = cells == null || cells.size() <= 4
                    || (currentRefreshType == REFRESH_TYPE_LOAD_MORE && diff <= 0);

        } else {
            // A failed load-more narrows the load-more threshold. Disk-only failures show no
            // toast.
            if (currentRefreshType == REFRESH_TYPE_LOAD_MORE) {
                hasNoMoreItems = true;
            }
            if (currentRefreshType != REFRESH_TYPE_DISK_ONLY) {
                showErrorMsg(result);
            }
        }
        // A null result passes -1. Only code 0 reports refresh time, and showEmptyView uses the
        // code to pick the network-error art.
        setLoadingState(false, result != null ? result.getCode() : -1);
    }

    private void showErrorMsg(ApiResult<CellListModel> result) {
        Activity activity = getActivity();
        // Does nothing without an attached activity and a valid view.
        if (activity == null || !isViewValid()) return;
        String msg;
        if (result == null) {
            msg = activity.getString(R.string.error_unknown);
        } else {
            int errorCode = result.getCode();
            // This code also stops further load-more requests, as the no-more-content message
            // suggests.
            if (errorCode == 10000003) {
                serverHasMore = false;
                MonitorReporter.logDebug("debug_load_more",
                        "list: " + getListType() + ". error, server no more. " + System.currentTimeMillis());
            }
            // The server's own message wins; the code is mapped to a string only when that message
            // is empty. Code 10000002 and any unlisted code share the unknown-error text.
            msg = result.getMessage();
            if (TextUtils.isEmpty(msg)) {
                switch (errorCode) {
                    case 10000000:
                        msg = activity.getString(R.string.error_network_error);
                        break;
                    case 10000001:
                        msg = activity.getString(R.string.error_network_unavailable);
                        break;
                    case 10000002:
                    default:
                        msg = activity.getString(R.string.error_unknown);
                        break;
                    case 10000003:
                        msg = activity.getString(R.string.error_no_more_content);
                        break;
                }
            }
        }
        Logger.w(TAG, "showErrorMsg: msg=" + msg);
        ToastUtils.showText(activity, msg);
    }

    /**
     * Recomputes the spinner and the empty page on every call, but only acts on a real change of
     * the loading flag to report timing, stop scrolling and notify listeners.
     */
    protected void setLoadingState(boolean loading, int code) {
        int type = currentRefreshType;
        // Example: loadData sets true while the flag is false (a flip); handleResult then sets
        // false (a flip). A second false call in a row does nothing beyond the UI refresh.
        boolean isLoadedState = loading != this.loading;
        this.loading = loading;
        if (!loading && isLoadedState) {
            if (code == 0) {
                // Runs before isFirstLoad is cleared, so the first finished load still reports
                // first-screen time.
                reportRefreshTime();
            }
            isFirstLoad = false;
        }
        boolean isLoadMore = type == REFRESH_TYPE_LOAD_MORE;
        if (isViewValid()) {
            // A finished or started refresh stops any fling, so the list does not keep scrolling
            // over replaced content; load-more keeps the current scroll.
            if (!isLoadMore && isLoadedState) {
                listView.stopScroll();
            }
            // The pull-to-refresh spinner never shows for load-more.
            boolean refreshing = loading && !isLoadMore;
            setRefreshing(refreshing);
            // hasEmptyData is false while loading, so the empty page hides as soon as a request
            // starts.
            showEmptyView(hasEmptyData(), code);
        }
        if (isLoadedState) {
            // Listeners are notified in the order they were added.
            impressionTracker.updateState(loading, isLoadMore);
            for (StateListener l : visibilityListeners) {
                l.onStateChanged(loading, isLoadMore);
            }
        }
    }

    protected void setRefreshing(boolean refreshing) {
        if (isViewValid()) {
            refreshLayout.setRefreshing(refreshing);
            if (refreshing) {
                // Showing the spinner also jumps to the top so the spinner is in view.
                listView.scrollToPosition(0);
            }
        }
    }

    private boolean hasEmptyData() {
        // Empty means no request in flight and no cell with non-Tag data.
        return !loading && !adapter().hasVisibleCell();
    }

    private void showEmptyView(boolean show, int status) {
        // Inflates the ViewStub only the first time the page must show; hiding before that needs
        // no view.
        if (emptyView == null) {
            if (!show) return;
            View root = getView();
            if (root == null) return;
            ViewStub stub = (ViewStub) root.findViewById(R.id.vs_empty_view);
            emptyView = stub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImageView = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
        }
        if (show) {
            // Codes 10000000 and 10000001, which showErrorMsg maps to the network strings, get the
            // network-error art. Every other code, including -1 and 0, gets the no-data art.
            if (status == 10000000 || status == 10000001) {
                emptyImageView.setImageResource(R.drawable.ic_empty_network_error);
                emptyTextView.setText(R.string.feed_ui_empty_error_network);
            } else {
                emptyImageView.setImageResource(R.drawable.ic_empty_no_data);
                emptyTextView.setText(R.string.empty_page_text);
            }
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final FeedAdapter adapter() {
        return adapter;
    }

    @Override
    public void onTagChanged(ScrollListener listener) {
        addScrollListener(listener);
    }

    public void addScrollListener(ScrollListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    @Override
    public void removeScrollListener(ScrollListener listener) {
        if (listener != null) {
            scrollListeners.remove(listener);
        }
    }

    @Override
    public int getVisibleCount() {
        // Returns the list's scroll state.
        return listView.getScrollState();
    }

    /**
     * Only works with a LinearLayoutManager, the default from createLayoutManager; other layouts
     * never load more from here.
     */
    public void loadMoreIfNeeded() {
        RecyclerView.LayoutManager manager = listView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = listView.getLayoutManager().getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // Example: 30 items with the last visible at 27 leaves 3, which is within 4, so more are
        // loaded. With hasNoMoreItems set, only a last visible item at 29 triggers it.
        if (!loading && itemCount - lastVisibleItem <= (hasNoMoreItems ? 1 : 4)) {
            loadData(REFRESH_TYPE_LOAD_MORE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Skips the base call when the hint is unchanged.
        if (isVisibleToUser == getUserVisibleHint()) {
            return;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment counts as losing user visibility.
        setUserVisibleHint(!hidden);
    }

    @Override
    public FeedCellPresenter getCellCallbacks() {
        return feedLoader;
    }

    /**
     * Fans raw RecyclerView scroll events out to scrollListeners, then checks whether more items
     * are needed.
     */
    private class FeedScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            for (ScrollListener l : scrollListeners) {
                l.onScrollStateChanged2(recyclerView, newState);
            }
            // When a drag starts, load more only if no more items are expected or the list cannot
            // scroll further down.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (hasNoMoreItems || !recyclerView.canScrollVertically(1)) {
                    loadMoreIfNeeded();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            for (ScrollListener l : scrollListeners) {
                l.onScrolled2(recyclerView, dx, dy);
            }
            // While items are still expected, each scroll step that is not idle checks the
            // remaining distance.
            if (!hasNoMoreItems && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded();
            }
        }
    }

    /**
     * An empty rectangle by default; subclasses override it to clip the video area.
     */
    protected Rect getVideoClipRect() {
        return new Rect(0, 0, 0, 0);
    }

    private ScrollListener videoScrollCallback = new ScrollListener() {
        @Override
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
            videoPresenter.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
            videoPresenter.onScrolled(recyclerView, dx, dy);
        }
    };
    @Override
    public void showLoading() {
        if(videoPresenter != null && listView != null) {
            // Posted to the list view so auto-play is scheduled later on the UI thread instead of
            // inside the caller.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    videoPresenter.scheduleAutoPlay();
                }
            });
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Passes the flag on as the player's user visibility and stops the current playback.
        if(videoPresenter != null) {
            videoPresenter.setUserVisible(loading);
            videoPresenter.stopPlayback();
        }
    }

    @Override
    public void hideLoading() {
        if(videoPresenter != null) {
            videoPresenter.checkNetworkTip();
        }
    }

    private FeedVideoPresenter.PresenterHost presenterCallback = new FeedVideoPresenter.PresenterHost() {
        @Override
        public boolean isPlayerReady() {
            // The player counts as ready while the refresh layout is visible.
            return refreshLayout.getVisibility() == View.VISIBLE;
        }

        @Override
        public RecyclerView getRecyclerView() {
            return listView;
        }

        @Override
        public Rect getVisibleRect() {
            return getVideoClipRect();
        }

        @Override
        public boolean isAutoPlayAllowed() {
            // Auto-play is allowed only when the host activity is a VideoContainer. Asking also
            // shows the Wi-Fi popup over that container's player view.
            boolean isAutoPlayAllowed = false;
            if (getActivity() instanceof VideoContainer) {
                isAutoPlayAllowed = true;
                videoPresenter.showWifiPopup(((VideoContainer) getActivity()).getPlayerView());
            }
            return isAutoPlayAllowed;
        }
    };

    @Override
    public void showVideo(VideoModel model) {
        if(videoPresenter != null) {
            videoPresenter.onVideoModelUpdated(model);
        }
    }

    @Override
    public void openDetail(long cellId, int y, Bundle param) {
        if (!isViewValid()) return;
        FeedItem feedItem = FeedCellUtils.getFeedItem2(viewModel.findCell(cellId));
        if (feedItem == null) {
            return;
        }
        // Example: on a 1920-pixel-high screen, half is 960; a tap at y 1400 scrolls the list by
        // 440. A tap above mid-screen does not scroll, and the list must be taller than half the
        // screen for any scroll.
        int halfScreenHeight = getResources().getDisplayMetrics().heightPixels / 2;
        if (listView.getHeight() > halfScreenHeight) {
            int scrollDis = y - halfScreenHeight;
            if (scrollDis > 0) {
                listView.smoothScrollBy(0, scrollDis);
            }
        }
        PublishService publishService = ServiceLocator.getInstance().getService((PublishService.class));
        if (publishService != null) {
            if (videoPresenter != null) {
                // Auto-play stays off until the chooser is dismissed; the dismiss listener turns
                // it back on.
                videoPresenter.setAutoPlayEnabled(false);
            }
            Map<String, Object> map = new HashMap<>();
            // Tracking values from toMap plus the event module and the cell's request id.
            map.putAll(toMap());
            map.put("event_module", "cell");
            map.put("request_id", feedItem.getRequestId());
            long id = feedItem.getItemId();
            publishService.showChooser(getActivity(), id, 0L, new ArrayList(),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            videoPresenter.setAutoPlayEnabled(true);
                        }
                    }, map);
        }
    }

    @Override
    public void onCellUpdated(AbsFeedCell cell) {
        if (!isViewValid()) return;
        viewModel.insertFeedCell(cell);
        listView.stopScroll();
        listView.scrollToPosition(0);

    }

    @Override
    public void onCellRecycled(long cellId) {
        // Removes the cell from the adapter and the view model's list, then also calls the view
        // model's deleteCell.
        removeCellById(cellId);
        viewModel.deleteCell(cellId);
    }

    /**
     * Keeps the adapter and the view model in step. The empty page is rechecked with code 0, so it
     * shows the no-data art.
     */
    public void removeCellById(long cellId) {
        adapter().removeCell(cellId);
        viewModel.removeCell(cellId);
        showEmptyView(hasEmptyData(), 0);
    }

    /**
     * On show, refreshes if nothing has loaded yet and starts timing the stay. On hide, it stops
     * scrolling and hands the measured stay time to feedLoader.
     */
    protected void onVisibilityChanged(boolean visible) {
        feedLoader.attachRecyclerView(listView, visible);
        if (visible) {
            refreshIfFirst();
            stopwatch.start();
            feedLoader.resetFeed();
        } else {
            listView.stopScroll();
            long stayTime = stopwatch.stop();
            feedLoader.setCurrentCell(stayTime);
        }
    }

    protected void refreshIfFirst() {
        if (isFirstLoad) {
            pullRefresh();
        }
    }

    @Override
    public void onCellPosition(AbsFeedCell cell, int position) {
        if (cell == null) return;
        long id = cell.getCellId();
        // If either flag bit is set, the cell is removed and load-more is checked to refill the
        // list. Otherwise the position is passed to the cell's view holder when that holder
        // implements CellPositionListener.
        if ((position & 0x1) == 0x1 || (position & 0x2000) == 0x2000) {
            removeCellById(id);
            loadMoreIfNeeded();
        } else {
            int index = adapter().indexOfCell(id);
            RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(index);
            if (viewHolder instanceof CellPositionListener) {
                ((CellPositionListener) viewHolder).onCellPosition(cell, position);
            }
        }
    }

    public void addStateListener(StateListener l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !visibilityListeners.contains(l)) {
            visibilityListeners.add(l);
        }
    }

    public void removeStateListener(StateListener l) {
        visibilityListeners.remove(l);
    }

    @Override
    public boolean restoreState(Bundle results, long id) {
        if (getActivity() instanceof FeedCellPersistence &&
                ((FeedCellPersistence) getActivity()).restoreState(results, id)) {
            videoPresenter.setUserVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Reacts only to refresh and reload flips; load-more flips are ignored.
     */
    private StateListener visibilityChangeListener = new StateListener() {
        @Override
        public void onStateChanged(boolean isRefreshing, boolean isLoadMore) {
            // While a refresh is running, auto-play is off and the activity's video is released.
            if(isRefreshing && !isLoadMore) {
                if(videoPresenter != null) {
                    videoPresenter.setAutoPlayEnabled(false);
                    VideoPlayerManager.getInstance().releaseVideo(getActivity());
                }
            } else if (!isRefreshing && !isLoadMore) {
                // When a refresh ends, auto-play is allowed again. If the fragment is active, the
                // old video is released and auto-play is scheduled afresh.
                videoPresenter.setAutoPlayEnabled(true);
                if(isActive()) {
                    VideoPlayerManager.getInstance().releaseVideo(getActivity());
                    showLoading();
                }
            }
        }
    };

    @Override
    public void setPaused(boolean paused) {
        // On resume, marks the player visible. If a bound player's view is still attached, it
        // resets the surface option to defaults, releases that player and drops the reference.
        if (!paused) {
            videoPresenter.setUserVisible(true);
            if (videoPlayer != null && playerView != null && playerView.isAttachedToWindow()) {
                VideoPlayerManager.getInstance().updateSurfaceViewOption(new PlayerOption.Builder().build());
                videoPlayer.release();
                videoPlayer = null;
            }
        }
    }

    @Override
    public void onViewAttached(View playerView) {
        // Kept for setPaused, which checks that this view is still attached.
        this.playerView = playerView;
    }

    @Override
    public void onVideoItemBound(VideoItem player) {
        // Kept for setPaused, which releases it on resume.
        this.videoPlayer = player;
    }

    /**
     * The first-screen time is measured from the launch start, and the refresh time from the
     * latest loadData call.
     */
    private void reportRefreshTime() {
        if (isFirstLoad) {
            //首屏渲染时间
            MonitorReporter.reportDuration("super_first_screen_time", System.currentTimeMillis() -
                    LaunchTimer.Companion.getLaunchStartTime(), null);
        }
        MonitorReporter.reportDuration("super_feed_refresh_time", System
                .currentTimeMillis() - refreshStartTime, null);
    }

}
