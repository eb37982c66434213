/*
 * Shows a paged list of cells for the user id passed in the arguments, loaded through a
 * CollectionViewModel and displayed with CollectionAdapter, with a placeholder when nothing real
 * is present. Scroll events go to every registered ScrollListener, including one that forwards to
 * the FeedVideoPresenter, and they also drive paging through loadMoreIfNeeded. The loading flag
 * and loadType track the single request in flight, so handleCollectionResult knows whether a
 * result is a page append or a full load. Resume, pause, visibility hints and hidden changes all
 * go through dispatchUserVisible, which times the visible span and reports it to feedManager. The
 * order is onCreate for presenters, then bindViews during onCreateView, then onActivityCreated for
 * the adapter and the view model observer.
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
import com.evsaria.android.base.profile.viewmodel.CollectionViewModel;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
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

public class CollectionFragment extends BaseFragment implements CellPositionListener, MapSource,
        FeedCellPersistence, FeedCellActions, FeedCellBlocking, FeedCellScrollTracker, VideoAttachListener, VideoDataView {
    /**
     * Set after each result. When true, paging is checked only when a drag starts, and it triggers
     * when at most one item is left.
     */
    private boolean isShortList = false;
    /**
     * Taken from the paging extra of the last successful result. Only load-more requests (type 2)
     * are blocked by it.
     */
    private boolean hasMore = true;
    /**
     * True from loadData until handleCollectionResult calls setLoading(false). While it is true,
     * no new load starts.
     */
    private boolean loading;
    private final List<FeedCellScrollTracker.ScrollListener> visibilityListeners = new ArrayList<>();
    /**
     * Started when the page becomes visible and stopped when it is hidden. The elapsed value goes
     * to feedManager.setCurrentCell.
     */
    private final StopWatch callbackHelper = new StopWatch();
    /**
     * The load type in flight: 1 is refresh and 2 is load more, with 3 to 5 mapping to the other
     * viewModel calls in loadData. Both handleCollectionResult and setLoading read it.
     */
    private int loadType = 0;
    private long userId;
    private View rootView;
    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private CommonLoadingAnimator loadingAnimator;
    private LinearLayout placeholderLayout;
    private LoadMoreController footerView;
    private FeedCellPresenter feedManager;
    private FeedVideoPresenter videoPresenter;
    private CollectionAdapter adapter;
    private CollectionViewModel viewModel;
    private Map<String, Object> eventParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any views exist. Its host callbacks read refreshLayout and
        // recyclerView only when called, so they only work after bindViews. The activity must
        // implement VideoHost, or this cast throws.
        videoPresenter = new FeedVideoPresenter(getActivity(), this, (VideoHost) getActivity(), presenterCallback);
        videoPresenter.setUserVisible(true);
        // Registers scrollCallback so the video presenter gets every event that ScrollListener
        // fans out.
        onTagChanged(scrollCallback);

        FeedUiModule feedUiModule = ServiceLocator.getInstance().getService(FeedUiModule.class);
        if(feedUiModule != null) {
            // feedManager stays null if the module is missing, so the later uses check for null.
            feedManager = feedUiModule.createPresenter(this);
        }

        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedListRepo != null) {
            // Registered under this page type and removed again in onDestroy.
            feedListRepo.addFeedListListener(getPageType(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_my_collection_fragment, null);
        // Falls back to -1 when the argument is absent. getArguments itself must not be null.
        this.userId = getArguments().getLong("bundle_user_id", -1L);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because ControllerContext needs the activity.
        ControllerContext context = createDockerContext();

        RecyclerView.LayoutManager lm = createLayoutManager();
        recyclerView.setLayoutManager(lm);
        // bindViews already added a ScrollListener. Clearing first means only this one remains, so
        // each scroll event is handled once.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ScrollListener());
        context.registerController(VideoHost.class, getActivity());
        context.registerController(FeedCellPresenter.class, feedManager);
        context.registerController(VideoEventReporter.class, feedManager);
        context.registerController(FeedCellView.class, new MyCollectionHeaderDocker(this, userId, context));
        footerView = new LoadMoreController(recyclerView);
        // The footer is exposed to cells as a ValueProvider. setLoading later pushes the load
        // state into it.
        context.registerController(ValueProvider.class, footerView);
        adapter = new CollectionAdapter(context);
        recyclerView.setAdapter(adapter);

        // The factory passes userId into the view model. ViewModelProviders keeps the same
        // instance for this fragment across configuration changes.
        viewModel = ViewModelProviders.of(this, new CollectionViewModel.CollectionViewModelFactory(userId)).get(CollectionViewModel.class);
        // The large loading animation stays until the first result, when setLoading(false) hides
        // it.
        setupLoadingState();
        viewModel.getCellList().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((ApiResult<List<CellModel>>)o);
            }

            public void handleResult(ApiResult<List<CellModel>> api) {
                handleCollectionResult(api);
            }
        });
    }

    private void setupLoadingState() {
        placeholderLayout.setVisibility(View.GONE);
        if(rootView instanceof ViewGroup && getActivity() != null) {
            loadingAnimator.showLarge(getActivity(), (ViewGroup) rootView);
        }
    }

    public void bindViews(View view) {
        rootView = view;
        refreshLayout = view.findViewById(R.id.profile_spl_collection_fragment);
        // Pull-to-refresh runs a type 1 load and clears the refreshing flag that load-more sets on
        // feedManager.
        refreshLayout.setOnRefreshListener(new CommonRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                if (feedManager != null) {
                    feedManager.setRefreshing(false, "cell");
                }
            }
        });
        recyclerView = view.findViewById(R.id.profile_rv_collection_fragment);
        // A placeholder layout manager; onActivityCreated replaces it with the one from
        // createLayoutManager.
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.addOnScrollListener(new ScrollListener());
        placeholderLayout = view.findViewById(R.id.profile_ll_my_collection_placeholder);
        loadingAnimator = new CommonLoadingAnimator();
    }

    @Override
    public void onTagChanged(FeedCellScrollTracker.ScrollListener listener) {
        // Null and duplicate listeners are ignored, so no listener gets an event twice.
        if (listener != null && !visibilityListeners.contains(listener)) {
            visibilityListeners.add(listener);
        }
    }

    @Override
    public void removeScrollListener(FeedCellScrollTracker.ScrollListener listener) {
        if (listener != null) {
            visibilityListeners.remove(listener);
        }
    }

    private ControllerContext createDockerContext() {
        ControllerContext controllerContext = null;
        if(getActivity() != null) {
            controllerContext = new ControllerContext(getActivity(), this);
        }
        return controllerContext;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists by now because onActivityCreated runs before onResume. A list that is
        // empty or holds only Tag cells triggers a fresh load, which covers the first display.
        if (!adapter.hasContent()) {
            refresh();
        }
        // Timing only starts when the page is marked visible to the user, so hidden pages do not
        // report time.
        if(getUserVisibleHint()) {
            dispatchUserVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()) {
            dispatchUserVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedListRepo != null) {
            feedListRepo.removeFeedListListener(getPageType(), this);
            // Besides unregistering, this clears the repo's list for this page type.
            feedListRepo.clearFeedList(getPageType());
        }
    }

    /**
     * Calls must pair up: true starts the stop watch and resets the feed, and false stops it and
     * passes the elapsed value on. Every path here keeps start and stop in turn.
     */
    private void dispatchUserVisible(boolean visible) {
        feedManager.attachRecyclerView(recyclerView, visible);
        if(visible) {
            callbackHelper.start();
            if(feedManager != null) {
                feedManager.resetFeed();
            }
        } else {
            long dt = callbackHelper.stop();
            if(feedManager != null) {
                feedManager.setCurrentCell(dt);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only on a real change. It dispatches only while resumed, because onResume and
        // onPause handle the rest, which avoids starting the stop watch twice.
        if(isVisibleToUser != getUserVisibleHint()) {
            super.setUserVisibleHint(isVisibleToUser);
            if(isResumed()) {
                dispatchUserVisible(isVisibleToUser);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding is treated as losing the visibility hint, so it takes the same pause path.
        setUserVisibleHint(!hidden);
    }

    private String getPageType() {
        return "8";
    }

    public void loadMoreIfNeeded() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int lastVisibleItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            // The threshold is the number of items left after the last visible one. For example,
            // with 20 items and the last visible at 17, the gap is 3, which loads for a long list.
            // A short list waits until the last visible item is at 19.
            if (!loading && (totalItemCount - lastVisibleItem) <= (isShortList ? 1 : 3)) {
                loadData(2);
            }
        }
    }

    private void handleCollectionResult(ApiResult<List<CellModel>> result) {
        if (result != null && result.isSuccess()) {
            ApiResult<List<CellModel>>.Extra paging = result.getExtra();
            if (paging != null) {
                hasMore = paging.hasMore;
            }
            int addedCount = 0;
            List<CellModel> cellList = result.getData();
            addedCount = getAdapter().updateCells(cellList);
            // Short when the list is null, has 3 or fewer cells, or a load-more added nothing. For
            // example, a page that returns the same 20 cells gives addedCount 0, so the list
            // becomes short.
            isShortList = cellList == null || cellList.size() <= 3 || (loadType == 2 && addedCount <= 0);

            // The placeholder replaces the list whenever the adapter holds no non-Tag data.
            if (!adapter.hasContent()) {
                recyclerView.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                placeholderLayout.setVisibility(View.GONE);
            }
        } else {
            // A failed page marks the list short, so later scrolling only retries on a new drag.
            if (loadType == 2) {
                isShortList = true;
            }
            showError(result);
        }
        setLoading(false);
        // A non-paging load replaced the whole list, so any playing video is released and auto
        // play is scheduled again through showLoading.
        if (loadType != 2) {
            VideoPlayerManager.getInstance().releaseVideo(getActivity());
            showLoading();
        }
    }

    public CollectionAdapter getAdapter() {
        return adapter;
    }

    /**
     * A toast is shown only while the activity and view are valid. The server message wins,
     * otherwise a string is chosen from the error code. A null result shows the unknown-error
     * text.
     */
    private void showError(ApiResult<List<CellModel>> result) {
        Activity activity = getActivity();
        if (activity != null && isViewValid()) {
            String msg;
            if (result == null) {
                msg = activity.getString(R.string.error_unknown);
            } else {
                int errCode = result.getErrorCode();
                // 10000003 means there is no more content to load
                if (errCode == 10000003) {
                    hasMore = false;
                }
                msg = result.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    switch (errCode) {
                        case 10000000:
                            msg = activity.getString(R.string.error_network_error);
                            break;
                        case 10000001:
                            msg = activity.getString(R.string.error_network_unavailable);
                            break;
                        case 10000002:
                            msg = activity.getString(R.string.error_unknown);
                            break;
                        case 10000003:
                            msg = activity.getString(R.string.error_no_more_content);
                            break;
                        default:
                            msg = activity.getString(R.string.error_unknown);
                            break;
                    }
                }
            }
            ToastUtils.showText(activity, msg);
        }
    }

    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    protected void setLoading(boolean aLoading) {
        // Acts only on a real change. The footer is told whether the load is paging, and finishing
        // also stops the refresh spinner and the loading animation.
        if (loading != aLoading) {
            loading = aLoading;
            footerView.updateState(aLoading, loadType == 2);
            if (!aLoading) {
                setRefreshing(false);
                if (loadingAnimator.isShowing()) {
                    loadingAnimator.hide();
                }
            }
        }
    }

    private void refresh() {
        loadData(1);
    }

    private void loadData(int loadType) {
        // Any load is refused while another is in flight. Only type 2 also needs hasMore, and the
        // other types ignore it.
        if (!loading && (loadType != 2 || hasMore)) {
            this.loadType = loadType;
            setLoading(true);
            // loadType is stored before the request starts, so the observer's result is read
            // against the right type.
            switch (this.loadType) {
                case 1:
                    viewModel.refresh();
                    break;
                case 2:
                    viewModel.loadMore();
                    if (feedManager != null) {
                        feedManager.setRefreshing(true, "cell");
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
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Registered listeners get every event before the paging check.
            for (FeedCellScrollTracker.ScrollListener listener : visibilityListeners) {
                listener.onScrollStateChanged2(recyclerView, newState);
            }
            // In short-list mode, paging is tried once when a drag begins instead of on every
            // scroll step.
            if (isShortList && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                loadMoreIfNeeded();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            for (FeedCellScrollTracker.ScrollListener listener : visibilityListeners) {
                listener.onScrolled2(recyclerView, dx, dy);
            }
            // For a long list, paging is checked on each scroll step while the list is moving.
            if (isShortList || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            loadMoreIfNeeded();
        }
    }

    private FeedVideoPresenter.PresenterHost presenterCallback = new FeedVideoPresenter.PresenterHost() {

        @Override
        public boolean isAutoPlayAllowed() {
            return false;
        }

        @Override
        public boolean isPlayerReady() {
            // The player counts as ready only while the refresh layout is visible.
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
    };

    private FeedCellScrollTracker.ScrollListener scrollCallback = new FeedCellScrollTracker.ScrollListener() {

        @Override
        public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
            videoPresenter.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
            videoPresenter.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    public int getVisibleCount() {
        return recyclerView.getScrollState();
    }

    @Override
    public Map<String, Object> toMap() {
        // Built once and cached, so callers all get the same map and any change they make to it
        // stays.
        if (eventParams == null) {
            eventParams = new HashMap<>();
            eventParams.put("event_page", "my_favorite");
        }
        return eventParams;
    }

    @Override
    public void setCellLiked(long cellId, boolean liked) {
        viewModel.setCollected(cellId, liked);
    }

    @Override
    public void updateCellState(long groupId, long commentId, boolean liked) {
        viewModel.setCollectedAt(groupId, commentId, liked);
    }

    @Override
    public void setCellBlocked(long cellId, boolean blocked) {
        viewModel.setUncollected(cellId, blocked);
    }

    @Override
    public boolean hasPendingBlock() {
        return true;
    }

    @Override
    public void onCellPosition(AbsFeedCell cell, int position) {
        if (cell == null) {
            return;
        }
        long cellId = cell.getCellId();
        // Finds where the cell sits in the adapter. The matching holder, if one is on screen, gets
        // the position callback.
        int index = adapter.indexOfCell(cellId);
        boolean isVideo = false;
        if (cell instanceof ItemFeedCell) {
            // Cells whose feed item has type 3 set isVideo, and such cells are kept even when the
            // drop flag is set.
            isVideo = ((ItemFeedCell) cell).getFeedItem().getItemType() == 3;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder instanceof CellPositionListener) {
            ((CellPositionListener) holder).onCellPosition(cell, position);
        }
        // flag 0x40 drops the cell from this list
        if ((position & 0x40) == 64 && !isVideo) {
            // The cell is removed from both the view model and the adapter, so the next observed
            // list agrees with what is shown.
            viewModel.removeCell(cellId);
            adapter.removeCell(cellId);
        }
    }

    @Override
    public void showLoading() {
        if (videoPresenter != null && recyclerView != null) {
            // Posting defers auto play until after the pending layout pass, so the presenter sees
            // the new items.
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
            videoPresenter.checkNetworkTip();
        }
    }

    @Override
    public void showVideo(VideoModel videoModel) {
        if(videoPresenter != null) {
            videoPresenter.onVideoModelUpdated(videoModel);
        }
    }

    @Override
    public boolean restoreState(Bundle state, long cellId) {
        boolean restored = false;
        Activity activity = getActivity();
        // Restoring is handed to the activity when it supports it. On success, the video presenter
        // is marked not visible.
        if(activity instanceof FeedCellPersistence) {
            FeedCellPersistence persistence = (FeedCellPersistence) activity;
            if(persistence.restoreState(state, cellId)) {
                restored = true;
                videoPresenter.setUserVisible(false);
            }
        }
        return restored;
    }

    @Override
    public void setPaused(boolean paused) {
        // When unpaused, the video presenter becomes visible again. If a bound video item and an
        // attached view both exist, the view is pinned, the surface option is reset, and the item
        // is released and cleared.
        if(!paused) {
            videoPresenter.setUserVisible(true);
            if(videoPlayer != null && videoView != null && videoView.isAttachedToWindow()) {
                VideoPlayerManager.getInstance().setPinnedView(videoView);
                VideoPlayerManager.getInstance().updateSurfaceViewOption(new PlayerOption.Builder().build());
                videoPlayer.release();
                videoPlayer = null;
            }
        }
    }

    /**
     * Set by onViewAttached and read by setPaused.
     */
    private View videoView;

    @Override
    public void onViewAttached(View view) {
        videoView = view;
    }

    /**
     * Set by onVideoItemBound, then released and cleared in setPaused.
     */
    private VideoItem videoPlayer;

    @Override
    public void onVideoItemBound(VideoItem videoItem) {
        videoPlayer = videoItem;
    }
}
