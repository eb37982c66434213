/*
 * Shows one user's published feed cells in a pull-to-refresh RecyclerView, with paged loading and
 * inline video playback. A refresh gesture, the first resume or a scroll near the end calls
 * loadData, which asks the PublishViewModel to fetch. The view model's LiveData then hands an
 * ApiResult to handleLoadResult, which replaces the adapter's cells, switches between the list and
 * the empty placeholder, and clears the loading state. The fields isLoading, loadType, hasMore and
 * isShortList carry state between these steps and decide whether another page may be requested.
 * Views are bound in onCreateView and the adapter and view model are built in onActivityCreated,
 * and onResume and the scroll callbacks depend on that order.
 */
package com.evsaria.android.base.profile.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.i_videoplay.config.PlayerOption;
import com.evsaria.android.base.R;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.base.profile.viewmodel.PublishViewModel;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.animation.CommonLoadingAnimator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.ids.LoadMoreController;
import com.evsaria.android.uikit.loadmore.state.ValueProvider;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.i_feedui.FeedUiModule;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellActions;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBlocking;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellScrollTracker;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellVisibility;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.presenter.FeedVideoPresenter;
import com.evsaria.superb.video.view2.VideoAttachListener;
import com.evsaria.superb.video.view2.VideoDataView;
import com.evsaria.superb.video.view2.VideoEventReporter;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPublishFragment extends BaseFragment implements CellPositionListener,
        MapSource,
        FeedCellPersistence,
        FeedCellActions,
        FeedCellBlocking,
        FeedCellScrollTracker,
        FeedCellVisibility,
        VideoAttachListener,
        VideoDataView {

    /**
     * Read from the arguments, -1 when absent; passed both to the view model factory and to the
     * header delegate.
     */
    private long userId;
    /**
     * UI
     */
    private View rootView;
    private CommonRefreshLayout refreshLayout;
    private LinearLayout placeholderLayout;
    private RecyclerView recyclerView;

    private CommonLoadingAnimator loadingAnimator;
    private FeedCellAdapter adapter;
    private PublishViewModel viewModel;
    private FeedVideoPresenter videoPresenter;
    private FeedCellPresenter feedCallback;

    /**
     * True from loadData until handleLoadResult, so a second request cannot start while one is in
     * flight.
     */
    private boolean isLoading;
    /**
     * Recomputed after each result; when true, load-more is checked at drag start with a threshold
     * of 1 instead of on every scroll step with a threshold of 3.
     */
    private boolean isShortList = false;
    /**
     * Taken from the result's extra; while false, loadData(2) returns at once and only a later
     * result can set it true again.
     */
    private boolean hasMore = true;

    /**
     * Built lazily by toMap and returned as the same instance on later calls.
     */
    private Map<String, Object> extraParams;

    /**
     * Created in onActivityCreated; setLoading calls it, so no load may start before that.
     */
    private LoadMoreController loadStatusView;

    /**
     * PublishScrollListener forwards each RecyclerView scroll event to every listener here;
     * feedListener is added in onCreate.
     */
    private final List<FeedCellScrollTracker.ScrollListener> itemListeners = new ArrayList<>();
    /**
     * Started when the list becomes visible and stopped when it is hidden; the elapsed time goes
     * to the feed presenter.
     */
    private final StopWatch impressionTracker = new StopWatch();

    /**
     * Set by onViewAttached and onVideoItemBound, and consumed and cleared in setPaused.
     */
    private View videoView;
    private VideoItem videoHolder;

    // 1 refresh, 2 load more, 3 force refresh, 4 disk first, 5 disk only
    private int loadType = 0;

    /**
     * The player counts as ready only while the refresh layout is visible; this host always
     * answers false for autoplay and reports an empty visible rect.
     */
    private FeedVideoPresenter.PresenterHost presenterCallback = new FeedVideoPresenter.PresenterHost() {
        @Override
        public boolean isPlayerReady() {
            return refreshLayout.getVisibility() == View.VISIBLE;
        }

        @Override
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @Override
        public Rect getVisibleRect() {
            return new Rect(0, 0, 0, 0);
        }

        @Override
        public boolean isAutoPlayAllowed() {
            return false;
        }
    };

    /**
     * Relays list scroll events to the video presenter, so it must only be registered after
     * videoPresenter exists.
     */
    private FeedCellScrollTracker.ScrollListener feedListener = new FeedCellScrollTracker.ScrollListener() {
        @Override
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
            videoPresenter.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
            videoPresenter.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * 加载我的发表历史Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cast to VideoHost, so the host activity has to implement it.
        // videoPresenter is created before feedListener is registered because the listener calls
        // into it.
        videoPresenter = new FeedVideoPresenter(getActivity(), this, (VideoHost) getActivity(), presenterCallback);
        videoPresenter.setUserVisible(true);
        onTagChanged(feedListener);
        FeedUiModule feedUiModule = ServiceLocator.getInstance().getService(FeedUiModule.class);
        // feedCallback stays null when no FeedUiModule service is registered; most later uses
        // check for that.
        if (feedUiModule != null) {
            feedCallback = feedUiModule.createPresenter(this);
        }
        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        // Registers this fragment for the category from getFeedCategory; onDestroy removes the
        // same registration.
        if (feedListRepo != null) {
            feedListRepo.addFeedListListener(getFeedCategory(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_my_publish_fragment, null);
        // getArguments() is dereferenced directly, so the fragment has to be created with an
        // arguments Bundle.
        userId = getArguments().getLong("bundle_user_id", -1);
        bindViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the temporary layout manager set in bindViews.
        recyclerView.setLayoutManager(createLayoutManager());
        // 一些基本配置，包括host、load的回调
        ControllerContext controllerContext = createDockerContext();
        controllerContext.registerController(VideoHost.class, getActivity());
        controllerContext.registerController(FeedCellPresenter.class, feedCallback);
        controllerContext.registerController(VideoEventReporter.class, feedCallback);
        // The header delegate resolves PublishViewModel from this same fragment with the same
        // factory, so both work on one view model instance.
        controllerContext.registerController(FeedCellView.class, new PublishHeaderDelegate(this, userId));
        loadStatusView = new LoadMoreController(recyclerView);
        controllerContext.registerController(ValueProvider.class, loadStatusView);
        adapter = new FeedCellAdapter(controllerContext);
        recyclerView.setAdapter(adapter);
        // viewModel的创建
        viewModel = ViewModelProviders.of(this, new PublishViewModel.PublishViewModelFactory(userId)).get(PublishViewModel.class);
        // Shows the large loading animation over the root; setLoading(false) hides it after the
        // first result.
        initLoadingView();
        // 数据的回调
        viewModel.getCellList().observe(this, new Observer<ApiResult<List<CellModel>>>() {
            @Override
            public void onChanged(ApiResult<List<CellModel>> loadResult) {
                handleLoadResult(loadResult);
            }
        });
    }

    // 初始化loading界面
    private void initLoadingView() {
        placeholderLayout.setVisibility(View.GONE);
        if (rootView instanceof ViewGroup && getActivity() != null) {
            loadingAnimator.showLarge(getActivity(), (ViewGroup) rootView);
        }
    }

    // 绑定视图
    public void bindViews(View rootView) {
        this.rootView = rootView;
        refreshLayout = rootView.findViewById(R.id.profile_spl_publish_fragment);
        refreshLayout.setOnRefreshListener(new CommonRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a full refresh and tells the feed presenter to stop its refresh state.
                refreshData();
                if (feedCallback != null) {
                    feedCallback.setRefreshing(false, "cell");
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.profile_rv_publish_fragment);
        // Placeholder manager only; onActivityCreated installs the one from createLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new PublishScrollListener());
        placeholderLayout = rootView.findViewById(R.id.profile_ll_my_publish_placeholder);
        loadingAnimator = new CommonLoadingAnimator();
    }

    // recylerView滑动监听列表
    private class PublishScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Scroll-state events go to every registered listener before the load-more check.
            for (FeedCellScrollTracker.ScrollListener itemListener : itemListeners) {
                itemListener.onScrollStateChanged2(recyclerView, newState);
            }
            // A short list is checked when a drag starts, so a pull on a list of three or fewer
            // cells can ask for a page even if the list cannot move.
            if (isShortList) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    checkLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            for (FeedCellScrollTracker.ScrollListener itemListener : itemListeners) {
                itemListener.onScrolled2(recyclerView, dx, dy);
            }
            // A long list is checked on every non-idle scroll step; the isLoading guard in
            // checkLoadMore stops repeated requests.
            if (!isShortList) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        }
    }

    @Override
    public void onTagChanged(FeedCellScrollTracker.ScrollListener itemListener) {
        // Adds the listener at most once and ignores null.
        if (itemListener != null && !itemListeners.contains(itemListener)) {
            itemListeners.add(itemListener);
        }
    }

    @Override
    public void removeScrollListener(FeedCellScrollTracker.ScrollListener itemListener) {
        if (itemListener != null) {
            itemListeners.remove(itemListener);
        }
    }

    private ControllerContext createDockerContext() {
        return getActivity() != null ? new ControllerContext(getActivity(), this) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter causes a refresh, which also makes the first resume start the initial
        // load.
        if (!adapter.hasVisibleCells()) {
            refreshData();
        }
        // Visibility is reported only when the fragment is the visible one; setUserVisibleHint
        // covers changes while resumed.
        if (getUserVisibleHint()) {
            updateVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            updateVisibility(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's listener and clears the cached list for its category.
        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedListRepo != null) {
            feedListRepo.removeFeedListListener(getFeedCategory(), this);
            feedListRepo.clearFeedList(getFeedCategory());
        }
    }

    // 更新状态
    private void updateVisibility(boolean isVisible) {
        // Showing attaches the list to the feed presenter, starts the timer and resets the feed;
        // hiding stops the timer and passes the elapsed duration to setCurrentCell, so each hide
        // needs a show before it.
        feedCallback.attachRecyclerView(recyclerView, isVisible);
        if (isVisible) {
            impressionTracker.start();
            if (feedCallback != null) {
                feedCallback.resetFeed();
            }
        } else {
            long duration = impressionTracker.stop();
            if (feedCallback != null) {
                feedCallback.setCurrentCell(duration);
            }
        }
    }

    /**
     * Applies a visibility change only when it differs, and reports it while resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser == getUserVisibleHint()) {
            return;
        }

        super.setUserVisibleHint(isVisibleToUser);

        // When not resumed, onResume and onPause report the current hint instead, so each change
        // is reported once.
        if (isResumed()) {
            updateVisibility(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being hidden is handled the same way as losing the user-visible hint.
        setUserVisibleHint(!hidden);
    }

    private String getFeedCategory() {
        // Fixed key used to register, unregister and clear this list in FeedListRepo.
        return "9";
    }

    // 判断是否加载更多
    public void checkLoadMore() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Requests the next page when the last visible item is close to the end. Example: 20 items
        // with the last visible at 17 gives 20-17=3, which is within 3, so loadData(2) runs; at 16
        // the gap is 4 and nothing happens. A short list needs a gap of 1 or less.
        int totalCount = recyclerView.getLayoutManager().getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (!isLoading && totalCount - lastVisibleItem <= (isShortList ? 1 : 3)) {
            loadData(2);
        }
    }

    private void handleLoadResult(ApiResult<List<CellModel>> loadResult) {
        // hasMore changes only when the result carries an extra; without one it keeps its previous
        // value.
        if (loadResult != null && loadResult.isSuccess()) {
            ApiResult.Extra extra = loadResult.getExtra();
            if (extra != null) {
                hasMore = extra.hasMore;
            }
            List<CellModel> cellList = loadResult.getData();
            // replaceCells returns the previous cell count, which is used to detect a page load
            // that started from an empty list.
            int oldSize = adapter.replaceCells(cellList);
            // Example: a result of 3 cells gives a short list; 10 cells after a refresh gives a
            // long list; 10 cells from a page load whose previous count was 0 also gives a short
            // list.
            isShortList = cellList == null || cellList.size() <= 3 || (loadType == 2 && oldSize <= 0);
            if (!adapter.hasVisibleCells()) {
                recyclerView.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                placeholderLayout.setVisibility(View.GONE);
            }
        } else {
            // A failed page load switches to short-list mode, so the next attempt waits for a
            // drag.
            if (loadType == 2) {
                isShortList = true;
            }
            showError(loadResult);
        }
        // Loading ends on both branches. Every result except a page load then calls showLoading,
        // which schedules autoplay.
        setLoading(false);
        if (loadType != 2) {
            showLoading();
        }
    }

    public FeedCellAdapter getAdapter() {
        return adapter;
    }

    private void showError(ApiResult<List<CellModel>> loadResult) {
        Activity activity = getActivity();
        // Nothing is shown when the fragment is detached or its view is not valid.
        if (activity != null && isViewValid()) {
            String toastMessage;
            if (loadResult == null) {
                toastMessage = activity.getString(R.string.error_unknown);
            } else {
                int errorCode = loadResult.getCode();
                // Code 10000003 clears hasMore even when the server sent its own message, so later
                // page loads are skipped.
                if (errorCode == 10000003) {
                    hasMore = false;
                }
                toastMessage = loadResult.getMessage();
                // A code-specific string is used only when the result has no message; a null
                // result or an unlisted code gets the unknown-error text.
                if (TextUtils.isEmpty(toastMessage)) {
                    switch (errorCode) {
                        case 10000000:
                            toastMessage = activity.getString(R.string.error_network_error);
                            break;
                        case 10000001:
                            toastMessage = activity.getString(R.string.error_network_unavailable);
                            break;
                        case 10000002:
                            toastMessage = activity.getString(R.string.error_unknown);
                            break;
                        case 10000003:
                            toastMessage = activity.getString(R.string.error_no_more_content);
                            break;
                        default:
                            toastMessage = activity.getString(R.string.error_unknown);
                            break;
                    }
                }
            }
            ToastUtils.showText(activity, toastMessage);
        }
    }

    /**
     * Refresh state
     */
    protected void setRefreshing(final boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    protected void setLoading(boolean loading) {
        // Repeated calls with the same value are ignored, so loadStatusView gets one update per
        // change, flagged with whether it is a page load.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        loadStatusView.updateState(isLoading, loadType == 2);
        // When loading ends, the pull-to-refresh spinner stops and the first-load animation is
        // hidden if it is showing.
        if (!isLoading) {
            setRefreshing(false);
            if (loadingAnimator.isShowing()) {
                loadingAnimator.hide();
            }
        }
    }

    /**
     * Data loading
     */
    private void refreshData() {
        loadData(1);
    }

    private void loadData(int loadType) {
        // Requests made while loading, and page loads when hasMore is false, are dropped without
        // changing any state.
        if (isLoading || (loadType == 2 && !hasMore)) {
            return;
        }
        // loadType is stored before setLoading(true) so the status view and handleLoadResult see
        // the mode of this request.
        this.loadType = loadType;
        setLoading(true);
        switch (loadType) {
            case 1:
                viewModel.refresh();
                break;
            case 2:
                viewModel.loadMore();
                // Only page loads tell the feed presenter it is refreshing; the refresh gesture
                // handler resets this to false.
                if (feedCallback != null) {
                    feedCallback.setRefreshing(true, "cell");
                }
                break;
            case 3:
                viewModel.forceRefresh();
                break;
            case 4:
                viewModel.loadDiskFirst();
                break;
            case 5:
                viewModel.loadDiskOnly();
                break;
        }
    }

    /**
     * Recycler视图布局管理器
     *
     * @return 布局管理器
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public int getVisibleCount() {
        // Reports the RecyclerView scroll-state constant.
        return recyclerView.getScrollState();
    }

    @Override
    public Map<String, Object> toMap() {
        // The map is created once with event_page set and the same instance is returned on every
        // call, so entries added by callers persist.
        if (extraParams == null) {
            extraParams = new HashMap<>();
            extraParams.put("event_page", "my_publish");
        }
        return extraParams;
    }

    @Override
    public void setCellLiked(long cellId, boolean isLiked) {
        // The cell state callbacks here forward by cell id to the matching view model methods.
        viewModel.setCollected(cellId, isLiked);
    }

    @Override
    public void updateCellState(long cellId, long updateTime, boolean isLiked) {
        viewModel.setCollectedAt(cellId, updateTime, isLiked);
    }

    @Override
    public void setCellBlocked(final long cellId, boolean isBlocked) {
        viewModel.setUncollected(cellId, isBlocked);
    }

    @Override
    public boolean hasPendingBlock() {
        return false;
    }

    @Override
    public boolean isFeedVisible() {
        return false;
    }

    @Override
    public void onCellPosition(AbsFeedCell feedCell, int position) {
        // An odd position removes the cell from both the view model and the adapter; an even one
        // is passed to that cell's view holder if it implements CellPositionListener. Example:
        // position 3 removes the cell, position 4 is forwarded.
        if (feedCell != null) {
            long cellId = feedCell.getCellId();
            if ((position & 1) == 1) {
                viewModel.removeCell(cellId);
                adapter.removeCellById(cellId);
            } else {
                int index = adapter.indexOfCellId(cellId);
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                if (vh instanceof CellPositionListener) {
                    ((CellPositionListener) vh).onCellPosition(feedCell, position);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        if (videoPresenter != null && recyclerView != null) {
            // Posting defers the autoplay check until the main thread has handled the current
            // update.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    videoPresenter.scheduleAutoPlay();
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        if (videoPresenter != null) {
            // Lets the video presenter check whether to show its network tip.
            videoPresenter.checkNetworkTip();
        }
    }

    @Override
    public void showVideo(VideoModel vm) {
        if (videoPresenter != null) {
            videoPresenter.onVideoModelUpdated(vm);
        }
    }

    @Override
    public boolean restoreState(Bundle state, long position) {
        boolean result = false;
        // Restoring is handed to the host activity when it implements FeedCellPersistence; on
        // success the video presenter is marked not visible to the user. Otherwise the result is
        // false.
        if (getActivity() instanceof FeedCellPersistence) {
            if (((FeedCellPersistence) getActivity()).restoreState(state, position)) {
                result = true;
                videoPresenter.setUserVisible(false);
            }
        }
        return result;
    }

    @Override
    public void setPaused(final boolean paused) {
        // Only unpausing does work. If a video item is bound and its view is still attached, the
        // view is pinned in the player manager, a default surface option is applied, and the item
        // is released and dropped, so this runs once per binding.
        if (!paused) {
            videoPresenter.setUserVisible(true);
            if (videoHolder != null && videoView != null && videoView.isAttachedToWindow()) {
                VideoPlayerManager.getInstance().setPinnedView(videoView);
                VideoPlayerManager.getInstance().updateSurfaceViewOption(
                        new PlayerOption.Builder().build());
                videoHolder.release();
                videoHolder = null;
            }
        }
    }

    @Override
    public void onViewAttached(View view) {
        videoView = view;
    }

    @Override
    public void onVideoItemBound(VideoItem holder) {
        videoHolder = holder;
    }
}
