/*
 * Runs a user's profile screen: a RecyclerView with a profile header view above a paged list of
 * feed cells, loaded through ProfileViewModel with pull-to-refresh and paging driven by scrolling.
 * onCreate reads the user id and builds the video and feed presenters, and onActivityCreated wires
 * the controller context, adapters, the LiveData observer and the repository listener. onResume
 * then starts the first load. loadData records the request kind and a loading flag, which
 * handleResult reads when the result arrives; it then updates the paging flags and restarts
 * autoplay. Scroll events fan out to registered listeners and also drive load-more, the title bar
 * toggle and a name-edit tip, which is tracked in static flags shared by all instances. Resume,
 * pause, user-hint and hidden changes all pass through dispatchVisibility, which times how long
 * the list stays visible.
 */
package com.evsaria.android.module.profile.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.i_videoplay.config.PlayerOption;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.i_detail.provider.DetailContextProvider;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.CellIdGenerator;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.adapter.ProfileFeedAdapter;
import com.evsaria.android.module.profile.viewmodel.ProfileViewModel;
import com.evsaria.android.module.profile.widget.HeaderFooterPagingAdapter;
import com.evsaria.android.module.profile.widget.MomentsItemPresenter;
import com.evsaria.android.module.profile.widget.ProfileUserView;
import com.evsaria.android.module.profile.widget.WrapContentLinearLayoutManager;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.ids.LoadMoreController;
import com.evsaria.android.uikit.loadmore.state.ValueProvider;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.ies.servicemanager.ServiceManager;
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

/**
 * Implements several callback interfaces so one object can answer the controller context, the feed
 * repository and the video presenter; it registers itself with ControllerContext and FeedListRepo
 * and passes itself to FeedVideoPresenter.
 */
public class ProfileFragment extends BaseFragment implements CellPositionListener, MapSource, FeedCellPersistence,
        FeedCellActions, FeedCellBlocking, FeedCellScrollTracker, VideoAttachListener, VideoDataView {
    /**
     * Static, so once the name tip has been shown successfully it stays off for every later
     * instance in the same process.
     */
    private static boolean sGuideEnabled = true;
    /**
     * Static; set after the first attempt to show the tip, whether or not it appeared, and checked
     * in onResume to stop scheduling further attempts.
     */
    private static boolean sGuideShown;
    private RecyclerView recyclerView;
    protected FeedCellPresenter feedPresenter;
    private HeaderFooterPagingAdapter<CellModel> adapter;
    private ProfileFeedAdapter dataAdapter;
    private CommonRefreshLayout refreshLayout;
    private ProfileUserView profileEditor;
    private ProfileViewModel viewModel;
    private long userId;
    private String userIdString;
    /**
     * Guards loadData against overlapping requests; set through setLoadingState and cleared when
     * handleResult runs.
     */
    private boolean loading;
    /**
     * Kind of the latest request (1 to 4, as listed at loadData); handleResult and setLoadingState
     * read it to tell paging responses (2) from full reloads.
     */
    private int loadType;
    private LoadMoreController impressionTracker;
    private FeedVideoPresenter videoPresenter;
    /**
     * Set by handleResult and read by ListScrollListener to choose which scroll phase calls
     * loadMoreIfNeeded.
     */
    private boolean hasMoreData = false;
    /**
     * Set from each response's hasMore flag and cleared on error code 10000003; while false,
     * loadData drops paging requests (type 2).
     */
    private boolean canLoadMore = true;
    /**
     * Filled by onTagChanged and emptied by removeScrollListener; ListScrollListener forwards each
     * RecyclerView scroll event to every entry.
     */
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private final StopWatch durationTimer = new StopWatch();
    /**
     * Built once on first use and reused, so the enter_from value is fixed by the first toMap
     * call.
     */
    private Map<String, Object> enterParams;
    private Map<String, Object> eventParams;
    /**
     * Main-thread handler used only for the delayed edit-guide attempt; onPause clears all of its
     * pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ProfileFragment() {
        // 0 matches none of the load cases, so before the first load handleResult treats any
        // response as a full reload.
        loadType = 0;
        userIdString = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when no "user_id" argument is present; newInstance is the path that
        // sets it.
        userId = getArguments().getLong("user_id", -1L);
        // Casts the activity to VideoHost, so a host activity that does not implement it makes
        // this throw ClassCastException.
        videoPresenter = new FeedVideoPresenter(getActivity(), this, (VideoHost) getActivity(), videoCallback);
        videoPresenter.setUserVisible(true);
        // Adds the scrollListener field to the fan-out list, so the video presenter receives every
        // scroll event that ListScrollListener forwards.
        onTagChanged(scrollListener);
        FeedUiModule feedUiService = ServiceLocator.getInstance().getService(FeedUiModule.class);
        // feedPresenter stays null when the service lookup returns nothing.
        if (feedUiService != null) {
            feedPresenter = feedUiService.createPresenter(this);
        }
        // Key under which this user's list is refreshed, paged and cleared in the repository, and
        // under which this fragment listens for cell changes.
        userIdString = CellIdGenerator.createTypeSevenKey(userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_fragment_profile, container, false);
        // Must run before onActivityCreated, which uses the profileEditor, recyclerView and
        // refreshLayout created or found here.
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addOnScrollListener(new ListScrollListener());
        // The context maps each interface type to the object that handles it, and is handed to
        // ProfileFeedAdapter below.
        final ControllerContext context = createDockerContext();
        context.registerController(VideoHost.class, getActivity());
        context.registerController(FeedCellView.class, new MomentsItemPresenter(this, userId));
        context.registerController(FeedCellPresenter.class, feedPresenter);
        // feedPresenter serves both as the cell presenter and as the video event reporter.
        context.registerController(VideoEventReporter.class, feedPresenter);
        DetailService detailService = ServiceManager.create(DetailService.class);
        // Kept in a field because setLoadingState pushes every loading transition into it.
        impressionTracker = new LoadMoreController(recyclerView);
        context.registerController(ValueProvider.class, impressionTracker);
        if (detailService != null) {
            // The detail context reads its entry parameters from this map: enter_from is
            // my_profile_detail when userId is the current user, otherwise other_profile_detail.
            context.registerController(DetailContextProvider.class, detailService.createDetailContext(new MapSource() {
                @Override
                public Map<String, Object> toMap() {
                    if (enterParams == null) {
                        enterParams = new HashMap<>();
                        if (UserUtils.isCurrentUser(userId)) {
                            enterParams.put("enter_from", "my_profile_detail");
                        } else {
                            enterParams.put("enter_from", "other_profile_detail");
                        }
                    }
                    return enterParams;
                }
            }));
        }
        // Items match only when they are the same instance, while contents compare with equals, so
        // a rebuilt CellModel for the same cell counts as a removal plus an insertion rather than
        // a change.
        dataAdapter = new ProfileFeedAdapter(context, new DiffUtil.ItemCallback<CellModel>() {
            @Override
            public boolean areItemsTheSame(CellModel oldItem, CellModel newItem) {
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(CellModel oldItem, CellModel newItem) {
                return oldItem.equals(newItem);
            }
        });
        // Wraps the data adapter so header views sit before the paged cells; getHeaderCount gives
        // the offset used in onCellPosition.
        adapter = new HeaderFooterPagingAdapter<>(dataAdapter, dataAdapter);
        // Puts the profile header at adapter position 0, which is why updateTabVisibility and
        // updateEditGuide treat position 0 as the header.
        adapter.addHeaderView(profileEditor);
        recyclerView.setAdapter(adapter);
        // The factory carries userId into the ViewModel; ViewModelProviders returns the same
        // instance for this fragment across configuration changes.
        viewModel = ViewModelProviders.of(this, new ProfileViewModel.ProfileViewModelFactory(userId)).get(ProfileViewModel.class);
        // Observed with the fragment as lifecycle owner, so results arrive only while it is
        // started; every load type ends in handleResult.
        viewModel.getCellsLiveData().observe(this, new Observer<ApiResult<List<CellModel>>>() {
            @Override
            public void onChanged(ApiResult<List<CellModel>> result) {
                handleResult(result);
            }
        });
        profileEditor.bind(viewModel.getUserInfo(), viewModel.getFollowCountLiveData());
        // Paired with the removal in onDestroy; while registered, this fragment is the listener
        // for cells under userIdString.
        FeedListRepo feedRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedRepo != null) {
            feedRepo.addFeedListListener(userIdString, this);
        }
    }

    public void dismissEditGuide() {
        profileEditor.dismissPopup();
    }

    private void initViews(View root) {
        // getProfileActivity casts the activity, so this fragment only works inside
        // ProfileActivity.
        profileEditor = new ProfileUserView(getProfileActivity(), getProfileActivity());
        refreshLayout = (CommonRefreshLayout) root.findViewById(R.id.swipe_refresh_layout_user_moments);
        refreshLayout.setOnRefreshListener(new CommonRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends load type 1; the spinner itself is stopped by
                // setLoadingState once handleResult runs.
                refreshData();
                if (feedPresenter != null) {
                    feedPresenter.setRefreshing(false, "cell");
                }
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_user_moments);
    }

    private ProfileActivity getProfileActivity() {
        return (ProfileActivity) getActivity();
    }

    protected ControllerContext createDockerContext() {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is not attached to an activity.
        ControllerContext context = activity != null ? new ControllerContext(activity, this) : null;
        return context;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }


    /**
     * Keeps userId in the arguments bundle so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static ProfileFragment newInstance(long userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no paged items exist, unless a subclass makes isRefreshDisabled return
        // true, in which case every resume reloads.
        if (adapter.getPagedCount() == 0 || isRefreshDisabled()) {
            refreshData();
        }
        profileEditor.refresh();
        // Retries the name-edit tip 1.5 seconds after each resume until sGuideShown is set;
        // onPause cancels an attempt still pending.
        if (!sGuideShown) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryShowEditGuide();
                }
            }, 1500);
        }
        // Reports visibility only when this fragment is the visible page; setUserVisibleHint
        // covers changes that happen while already resumed.
        if (getUserVisibleHint()) {
            dispatchVisibility(true);
        }
    }

    /**
     * Acts only when profileEditor reports the name tip state, using the current first visible
     * position because no scroll event supplies one here.
     */
    private void tryShowEditGuide() {
        if (profileEditor.isNameTipShown()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                updateEditGuide(firstVisiblePosition);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        profileEditor.hideNameTip();
        if (getUserVisibleHint()) {
            dispatchVisibility(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FeedListRepo feedRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        if (feedRepo != null) {
            // Also asks the repository to clear the list stored under this user's key.
            feedRepo.removeFeedListListener(userIdString, this);
            feedRepo.clearFeedList(userIdString);
        }
    }

    /**
     * A true call starts durationTimer and resets the feed; a false call stops the timer and
     * passes the elapsed value to setCurrentCell, so calls are expected to alternate.
     */
    private void dispatchVisibility(boolean visible) {
        feedPresenter.attachRecyclerView(recyclerView, visible);
        if (visible) {
            durationTimer.start();
            if (feedPresenter != null) {
                feedPresenter.resetFeed();
            }
        } else {
            long duration = durationTimer.stop();
            if (feedPresenter != null) {
                feedPresenter.setCurrentCell(duration);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Ignores repeated values, so the same state is not dispatched twice and the timer
        // start/stop pairing holds.
        if (isVisibleToUser != getUserVisibleHint()) {
            super.setUserVisibleHint(isVisibleToUser);
            // When not resumed, onResume and onPause dispatch later based on the stored hint.
            if (isResumed()) {
                dispatchVisibility(isVisibleToUser);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Maps hide/show transactions onto the user-visible hint so both paths share one
        // visibility pipeline.
        setUserVisibleHint(!hidden);
    }

    /**
     * Subclass hook; returning true makes onResume reload on every resume.
     */
    protected boolean isRefreshDisabled() {
        return false;
    }

    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    private void refreshData() {
        loadData(1);
    }

    // 1: refresh, 2: load more, 3: force refresh, 4: disk first
    private void loadData(int loadType) {
        // Drops a request while another is in flight, and drops paging (type 2) once canLoadMore
        // is false; refreshes still go through.
        if (loading || loadType == 2 && !canLoadMore) {
            return;
        }
        setLoadingState(true);
        // Stored so handleResult, which runs later from LiveData, knows which kind of load
        // produced the result.
        this.loadType = loadType;
        switch (loadType) {
            case 1:
                viewModel.refresh(userIdString);
                break;
            case 2:
                viewModel.loadMore(userIdString);
                // Paging also marks the feed presenter as refreshing under the "cell" tag; the
                // pull-to-refresh handler sets it back to false.
                if (feedPresenter != null) {
                    feedPresenter.setRefreshing(true, "cell");
                }
                break;
            case 3:
                viewModel.forceRefresh(userIdString);
                break;
            case 4:
                viewModel.loadDiskFirst(userIdString);
                break;
            default:
                break;
        }
    }

    private void handleResult(ApiResult<List<CellModel>> result) {
        if (result != null && result.isSuccess()) {
            ApiResult<List<CellModel>>.Extra pagination = result.getExtra();
            if (pagination != null) {
                // Overwrites canLoadMore only when the response carries pagination data; otherwise
                // the previous value stays.
                canLoadMore = pagination.hasMore;
            }
            List<CellModel> cellModels = result.getData();
            if (cellModels == null) {
                cellModels = new ArrayList<>();
            }
            int addCount = adapter.setItems(cellModels);
            // Example: any response with 0 or 1 cells sets hasMoreData true, as does a type-2
            // response where setItems returns 0 or less; a refresh returning 20 cells sets it
            // false.
            hasMoreData = cellModels == null || cellModels.size() <= 1 || (loadType == 2 && addCount <= 0);
        } else {
            // After a failed page load, hasMoreData true means ListScrollListener retries paging
            // only when a drag starts, not on every scroll frame.
            if (loadType == 2) {
                hasMoreData = true;
            }
            showError(result);
        }
        // Posts the number of paged items into the LiveData the header was bound to as its follow
        // count.
        viewModel.getFollowCountLiveData().postValue(adapter.getPagedCount());
        setLoadingState(false);
        // After any non-paging load, the playing video is released and showLoading schedules
        // autoplay on the next frame, since the list content may have been replaced.
        if (loadType != 2) {
            VideoPlayerManager.getInstance().releaseVideo(getActivity());
            showLoading();
        }
    }

    /**
     * Shows a toast only while the activity exists and the view is active; the server message is
     * used when present, otherwise the code picks a string, with null results and unmapped codes
     * falling back to error_unknown.
     */
    private void showError(ApiResult<List<CellModel>> result) {
        Activity activity = getActivity();
        if (activity != null && isViewActive()) {
            String errorMessage;
            if (result == null) {
                errorMessage = activity.getString(R.string.error_unknown);
            } else {
                int errorCode = result.getErrorCode();
                // This code also turns paging off, so later type-2 requests are dropped in
                // loadData.
                if (errorCode == 10000003) {
                    canLoadMore = false;
                }
                errorMessage = result.getErrorMessage();
                if (TextUtils.isEmpty(errorMessage)) {
                    switch (errorCode) {
                        case 10000000:
                            errorMessage = activity.getString(R.string.error_network_error);
                            break;
                        case 10000001:
                            errorMessage = activity.getString(R.string.error_network_unavailable);
                            break;
                        case 10000002:
                            errorMessage = activity.getString(R.string.error_unknown);
                            break;
                        case 10000003:
                            errorMessage = activity.getString(R.string.error_no_more_content);
                            break;
                        default:
                            errorMessage = activity.getString(R.string.error_unknown);
                            break;
                    }
                }
            }
            ToastUtils.showTextForMillis(AppInfo.getInstance().getContext(), errorMessage, 0L);
        }
    }

    /**
     * Acts only on real transitions, so repeated false calls touch neither the tracker nor the
     * refresh layout.
     */
    protected void setLoadingState(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            // The second argument tells the tracker whether the current load is a paging request.
            impressionTracker.updateState(loading, loadType == 2);
            if (!loading) {
                setRefreshing(false);
            }
        }
    }

    /**
     * Null and duplicate entries are ignored, so each listener gets an event once even if
     * registered repeatedly.
     */
    @Override
    public void onTagChanged(ScrollListener scrollListener) {
        if (scrollListener != null && !scrollListeners.contains(scrollListener)) {
            scrollListeners.add(scrollListener);
        }
    }

    @Override
    public void removeScrollListener(ScrollListener scrollListener) {
        if (scrollListener != null) {
            scrollListeners.remove(scrollListener);
        }
    }

    @Override
    public int getVisibleCount() {
        return recyclerView.getScrollState();
    }

    /**
     * Bridges list scroll events into videoPresenter; added to the fan-out list in onCreate.
     */
    private final ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
            videoPresenter.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
            videoPresenter.onScrolled(recyclerView, dx, dy);
        }
    };

    private class ListScrollListener extends RecyclerView.OnScrollListener {
        /**
         * First visible position from the last non-idle onScrolled; used to detect the header
         * crossing and to place the edit guide once scrolling settles.
         */
        private int lastFirstVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            for (ScrollListener scrollListener : scrollListeners) {
                scrollListener.onScrollStateChanged2(recyclerView, newState);
            }
            // With hasMoreData true, paging is tried only when a drag starts; the non-idle branch
            // in onScrolled covers the false case.
            if (hasMoreData && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                loadMoreIfNeeded();
            }
            // When scrolling stops, the tip is re-evaluated at the last recorded position.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                updateEditGuide(lastFirstVisiblePosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Position is sampled only while dragging or flinging, so an onScrolled call while
            // idle keeps the previous value.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    int firstVisiblePosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                    updateTabVisibility(firstVisiblePosition, dy);
                    lastFirstVisiblePosition = firstVisiblePosition;
                }
            }
            // Runs on every scroll frame so the tip hides as soon as the header leaves the top.
            updateEditGuide(lastFirstVisiblePosition);
            for (ScrollListener scrollListener : scrollListeners) {
                scrollListener.onScrolled2(recyclerView, dx, dy);
            }
            if (!hasMoreData && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded();
            }
        }

        /**
         * Shows the title bar when scrolling down moves the first visible item from 0 to 1, and
         * hides it when scrolling up moves it from 1 to 0; e.g. dy=+12 with last 0 and now 1 makes
         * it visible, while a jump across several positions in one frame changes nothing.
         */
        private void updateTabVisibility(int firstPos, int deltaY) {
            if (deltaY < 0) {
                if (lastFirstVisiblePosition == 1 && firstPos == 0) {
                    getProfileActivity().setTitleBarVisible(false);
                }
            } else if (deltaY > 0) {
                if (lastFirstVisiblePosition == 0 && firstPos == 1) {
                    getProfileActivity().setTitleBarVisible(true);
                }
            }
        }
    }

    private void updateEditGuide(int firstPosition) {
        // The tip applies only on the current user's own profile, while still enabled and while
        // profileEditor reports the name tip state.
        if (profileEditor.isNameTipShown() && sGuideEnabled && UserUtils.isCurrentUser(userId)) {
            // Shown only while the header is first and the scroll offset has not passed the edit
            // button's Y offset; otherwise it is hidden.
            if (firstPosition == 0 && recyclerView.computeVerticalScrollOffset() <= profileEditor.getEditBtnOffsetY()) {
                if (!sGuideShown && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    boolean showed = profileEditor.showNameTip();
                    if (showed) {
                        sGuideEnabled = false;
                    }
                    // Marked shown even when showNameTip returns false, so at most one attempt is
                    // made per process, while sGuideEnabled is cleared only on success.
                    sGuideShown = true;
                }
            } else {
                profileEditor.hideNameTip();
            }
        }
    }

    /**
     * Requests the next page when the last visible item is one of the final two; e.g. 12 items in
     * total (header included) with last visible index 11 gives 12 - 11 = 1, so it loads.
     */
    public void loadMoreIfNeeded() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (!loading && totalItemCount - lastVisibleItem <= 1) {
                loadData(2);
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Built once; another user's profile also carries user_id as a decimal string, e.g. 42
        // becomes "42".
        if (eventParams == null) {
            eventParams = new HashMap<>();
            if (UserUtils.isCurrentUser(userId)) {
                eventParams.put("event_page", "my_profile_detail");
            } else {
                eventParams.put("event_page", "other_profile_detail");
                eventParams.put("user_id", Long.toString(userId));
            }
        }
        return eventParams;
    }

    @Override
    public void setCellLiked(long groupId, boolean liked) {
        viewModel.setDiggStatus(groupId, liked);
    }

    @Override
    public void updateCellState(long cellId, long groupId, boolean state) {
        viewModel.setReplyDiggStatus(cellId, groupId, state);
    }

    @Override
    public void setCellBlocked(long groupId, boolean unlike) {
        viewModel.setDislikeStatus(groupId, unlike);
    }

    /**
     * This fragment never reports a pending block.
     */
    @Override
    public boolean hasPendingBlock() {
        return false;
    }

    /**
     * position is a bit set, not a list index; bit 1 removes the cell and returns, and only
     * otherwise are the holder forward and bit 2 handled.
     */
    @Override
    public void onCellPosition(AbsFeedCell cell, int position) {
        if (cell == null) {
            return;
        }
        long cellId = cell.getCellId();
        // Flag 1: drop the cell from the list
        if ((position & 1) == 1) {
            viewModel.removeCell(cellId);
            adapter.removeItemById(cellId);
            return;
        }

        int idx = dataAdapter.indexOfCell(cellId);
        // Shifts the data index by the header count to get the adapter position; a cell that is
        // not on screen has no holder, so nothing is forwarded.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(idx + adapter.getHeaderCount());
        if (holder instanceof CellPositionListener) {
            ((CellPositionListener) holder).onCellPosition(cell, position);
        }
        // Bit 2 asks UserCenterService to fetch the profile owner again.
        if ((position & 2) == 2) {
            UserCenterService userCenterService = ServiceManager.create(UserCenterService.class);
            if (userCenterService != null) {
                userCenterService.getUser(userId);
            }
        }
    }

    /**
     * Delegates to the host activity when it implements FeedCellPersistence; on success the video
     * presenter is marked not user-visible until setPaused(false) restores it.
     */
    @Override
    public boolean restoreState(Bundle savedInstanceState, long largeOffset) {
        boolean handled = false;
        if (getActivity() instanceof FeedCellPersistence && ((FeedCellPersistence) getActivity()).restoreState(savedInstanceState, largeOffset)) {
            videoPresenter.setUserVisible(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public void setPaused(boolean pause) {
        if (!pause) {
            videoPresenter.setUserVisible(true);
            // On unpause, if a bound video item and its view are still attached, the view is
            // pinned in the shared player manager and the surface option is reset before the item
            // is released and the reference dropped.
            if (videoController != null && videoView != null && videoView.isAttachedToWindow()) {
                VideoPlayerManager.getInstance().setPinnedView(videoView);
                VideoPlayerManager.getInstance().updateSurfaceViewOption(new PlayerOption.Builder().build());
                videoController.release();
                videoController = null;
            }
        }
    }

    /**
     * Schedules autoplay via post so it runs after the list lays out the new items, whose
     * positions are then known.
     */
    @Override
    public void showLoading() {
        if (videoPresenter != null && recyclerView != null) {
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
    public void showVideo(VideoModel model) {
        if (videoPresenter != null) {
            videoPresenter.onVideoModelUpdated(model);
        }
    }

    /**
     * Last view reported as attached by the video layer; setPaused reads it together with
     * videoController.
     */
    private View videoView;

    @Override
    public void onViewAttached(View view) {
        videoView = view;
    }

    private VideoItem videoController;

    @Override
    public void onVideoItemBound(VideoItem videoItem) {
        videoController = videoItem;
    }

    /**
     * Host callbacks for the video presenter: the player counts as ready only while the refresh
     * layout is visible, the visible rect is empty and autoplay is disallowed.
     */
    private FeedVideoPresenter.PresenterHost videoCallback = new FeedVideoPresenter.PresenterHost() {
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
}
