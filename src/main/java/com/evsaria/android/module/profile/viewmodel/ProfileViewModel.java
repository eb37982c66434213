/*
 * Backs a profile screen by loading a user's info into one LiveData and turning raw feed-page
 * results into an accumulated list of cell models in another. Feed loads run on TaskExecutor, get
 * a RefreshPayload tag from updateLoadState, and are posted to feedResultLiveData. A
 * Transformations.map then removes that tag on the main thread and appends to or rebuilds the
 * shared cells list, ending it with one loading cell. Per-cell actions also run on the executor,
 * and where a callback is given, its result is delivered on the main thread through mainHandler.
 */
package com.evsaria.android.module.profile.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;
import com.evsaria.android.module.profile.view.RefreshPayload;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.ids.LoadMoreCellFactory.LoadMoreCellData;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.Logger;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.superb.dockerbase.CellRegistry;
import com.evsaria.superb.dockerbase.cell.CellMapper;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.CellData;

import java.util.ArrayList;
import java.util.List;

public class ProfileViewModel extends ViewModel implements UserInfoListener {
    private static final String TAG = ProfileViewModel.class.getSimpleName();

    private MutableLiveData<UserInfo> userInfoLiveData;
    private final LiveData<ApiResult<List<CellModel>>> cellsLiveData;
    private final MutableLiveData<ApiResult<FeedResponse>> feedResultLiveData;
    private final List<CellModel> cells;
    private MutableLiveData<Integer> followCountLiveData;

    /**
     * Used to hand executor results back to the main thread before callbacks run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private long userId;
    private UserCenterService userService;

    /**
     * One data object is reused for every page: the mapping appends a model for it after each page
     * and sets its visibility from the cursor.
     */
    private final LoadMoreCellData loadingCell = new LoadMoreCellData();

    public ProfileViewModel(long userId) {
        this.userId = userId;
        userInfoLiveData = new MutableLiveData<>();
        feedResultLiveData = new MutableLiveData<>();
        cells = new ArrayList<>();
        followCountLiveData = new MutableLiveData<>();
        userService = ServiceManager.create(UserCenterService.class);
        // The mapping runs on the main thread for each value that reaches feedResultLiveData while
        // cellsLiveData is observed. It mutates the cells field, so successive pages build on the
        // same list.
        cellsLiveData = Transformations.map(feedResultLiveData, new Function<ApiResult<FeedResponse>, ApiResult<List<CellModel>>>() {
            @Override
            public ApiResult<List<CellModel>> apply(ApiResult<FeedResponse> feedResult) {
                ApiResult<List<CellModel>> cellsResult;
                // A null result, or one without data, becomes a plain error. A failed result that
                // has data keeps its status and extra but drops the data.
                if (feedResult == null || feedResult.getData() == null) {
                    cellsResult = ApiResult.error();
                } else if (!feedResult.isSuccess()) {
                    cellsResult = ApiResult.replaceData(feedResult, null);
                } else {
                    ApiResult.Extra extra = feedResult.getExtra();
                    boolean clear = false;
                    // Removes the tag added by updateLoadState: reads the clear flag, then
                    // restores the original payload, or removes the extra when there was none.
                    // This way observers of a successful result never see the RefreshPayload.
                    if (extra != null && extra.payload instanceof RefreshPayload) {
                        RefreshPayload payload = (RefreshPayload) extra.payload;
                        clear = payload.isClear();
                        if (payload.hasPayload()) {
                            extra.payload = payload.getPayload();
                        } else {
                            extra = null;
                        }
                        feedResult.setExtra(extra);
                    }
                    List<AbsFeedCell> feedCells = feedResult.getData().getCells();
                    // An empty or null page leaves cells untouched, even when clear is set.
                    // Otherwise the old trailing loading cell is removed before appending. For
                    // example, [A, B, loading] plus the page [C, D] becomes [A, B, C, D, loading];
                    // with clear set it becomes [C, D, loading].
                    if (feedCells != null && !feedCells.isEmpty()) {
                        if (clear) {
                            cells.clear();
                        }
                        if (!cells.isEmpty() && cells.get(cells.size() - 1).getData() instanceof LoadMoreCellData) {
                            cells.remove(cells.size() - 1);
                        }
                        CellMapper cellMapper = CellRegistry.CellRegistryInstances.getNamed("feedui");
                        for (CellData cellData : feedCells) {
                            cells.add(cellMapper.toModel(cellData));
                        }
                        cells.add(cellMapper.toModel(loadingCell));
                    }
                    // Without a cursor the loading cell stays visible. With a cursor, hasMore
                    // decides whether it is shown and is also copied into the result's extra for
                    // observers.
                    if (feedResult.getData().getCursor() != null) {
                        boolean hasMore = feedResult.getData().getCursor().isHasMore();
                        feedResult.getExtra().hasMore = hasMore;
                        loadingCell.setVisible(hasMore);
                    } else {
                        loadingCell.setVisible(true);
                    }
                    cellsResult = ApiResult.replaceData(feedResult, cells);
                }
                return cellsResult;
            }
        });
    }

    /**
     * Starts the user fetch with this model as the listener, and onUserLoaded posts the result.
     * The factory calls this right after construction.
     */
    public void register() {
        userService.fetchUser(userId, this);
    }

    /**
     * Removes the first AbsFeedCell whose id matches and returns at once, which stops the for-each
     * from continuing over a modified list. Cells that are not feed cells, such as the loading
     * cell, are skipped. Observers are not notified of the removal.
     */
    public void removeCell(long cellId) {
        if (cells != null) {
            for (CellModel feedCell : cells) {
                CellData data = feedCell.getData();
                if (!(data instanceof AbsFeedCell)) {
                    continue;
                }
                if (cellId == ((AbsFeedCell) data).getCellId()) {
                    cells.remove(feedCell);
                    return;
                }
            }
        }
    }

    /**
     * Posts only a non-null user, so a miss leaves the previous value in place. The same LiveData
     * is returned on every call, and the value arrives later through postValue rather than before
     * the return.
     */
    public MutableLiveData<UserInfo> loadUserInfo(boolean useCache) {
        UserInfo userInfo;
        if (useCache) {
            userInfo = userService.getCachedUser(userId);
        } else {
            userInfo = userService.getUser(userId);
        }
        if (userInfo != null) {
            userInfoLiveData.postValue(userInfo);
        }
        return userInfoLiveData;
    }

    /**
     * Always takes the non-cache path.
     */
    public MutableLiveData<UserInfo> getUserInfo() {
        return loadUserInfo(false);
    }

    public MutableLiveData<Integer> getFollowCountLiveData() {
        return followCountLiveData;
    }

    public void modifyUserInfo(UserModifyBuilder builder, ResultCallback<UserInfo> callback) {
        userService.modifyUser(builder, callback);
    }

    public LiveData<ApiResult<List<CellModel>>> getCellsLiveData() {
        return cellsLiveData;
    }

    /**
     * Each feed loader runs on the executor, turns any exception into an error result, tags the
     * result with updateLoadState and posts it; the mapping then does the list work on the main
     * thread. refresh, forceRefresh and loadDiskFirst tag with true, and loadMore tags with false.
     * If two posts land before the main thread runs, only the last one reaches the mapping.
     */
    public void refresh(final String feedListId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
                ApiResult<FeedResponse> result;
                try {
                    result = feedListRepo.loadFeedList(feedListId);
                } catch (Exception e) {
                    result = ApiResult.error();
                    Logger.e(TAG, "refresh failed", e);
                }
                updateLoadState(result, true);
                feedResultLiveData.postValue(result);
            }
        });
    }

    /**
     * Reads through loadFeedListCached, the same call forceRefresh makes after clearFeedList.
     */
    public void loadMore(final String feedListId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
                ApiResult<FeedResponse> result;
                try {
                    result = feedListRepo.loadFeedListCached(feedListId);
                } catch (Exception e) {
                    result = ApiResult.error();
                    Logger.e(TAG, "loadMore failed", e);
                }
                updateLoadState(result, false);
                feedResultLiveData.postValue(result);
            }
        });
    }

    public AbsFeedCell findCell(long groupId) {
        AbsFeedCell feedCellItem;
        for (CellModel feedCell : cells) {
            CellData data = feedCell.getData();
            if (!(data instanceof AbsFeedCell)) {
                continue;
            }
            feedCellItem = (AbsFeedCell) data;
            if (groupId == feedCellItem.getCellId()) {
                return feedCellItem;
            }
        }
        return null;
    }

    /**
     * The repository check runs on the executor, and its boolean decides between an empty success
     * and an error, which is delivered to the callback on the main thread.
     */
    public void deleteCell(final AbsFeedCell cell, final ResultCallback<Void> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = ServiceLocator.getInstance().getService(FeedItemRepo.class).isCellLiked(cell.getCellId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            ApiResult apiResult;
                            if (result) {
                                apiResult = ApiResult.success("", null);
                            } else {
                                apiResult = ApiResult.error();
                            }
                            callback.onResult(apiResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up a comment id from the cell's id and its mixed comment's item id, then passes the
     * result unchanged to the callback on the main thread.
     */
    public void submitComment(final int groupType, final AbsFeedCell cell, final ResultCallback<Long> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<Long> result = ServiceManager.create(FeedRepoService.class).loadCommentId(groupType, cell.getCellId(), cell.getMixComment().getItemId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The three status setters are fire-and-forget: they run on the executor, report nothing back,
     * and do nothing when no FeedItemRepo is registered.
     */
    public void setDiggStatus(final long cellId, final boolean digg) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo feedItemRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (feedItemRepo != null) {
                    feedItemRepo.updateCellState(cellId, digg);
                }
            }
        });
    }

    public void setReplyDiggStatus(final long cellId, final long diggId, final boolean isCancel) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo feedItemRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (feedItemRepo != null) {
                    feedItemRepo.updateCellFlag(cellId, diggId, isCancel);
                }
            }
        });
    }

    public void setDislikeStatus(final long cellId, final boolean dislike) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo feedItemRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (feedItemRepo != null) {
                    feedItemRepo.setCellDeleted(cellId, dislike);
                }
            }
        });
    }

    /**
     * Calls clearFeedList before reading through loadFeedListCached, and tags the result as a
     * refresh.
     */
    public void forceRefresh(final String feedListId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
                feedListRepo.clearFeedList(feedListId);
                ApiResult<FeedResponse> result;
                try {
                    result = feedListRepo.loadFeedListCached(feedListId);
                } catch (Exception e) {
                    result = ApiResult.error();
                    Logger.e(TAG, "force refresh failed", e);
                }
                updateLoadState(result, true);
                feedResultLiveData.postValue(result);
            }
        });
    }

    /**
     * Passes true to loadFeedListRefresh and tags the result as a refresh, like refresh and
     * forceRefresh.
     */
    public void loadDiskFirst(final String feedListId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedListRepo feedListRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
                ApiResult<FeedResponse> result;
                try {
                    result = feedListRepo.loadFeedListRefresh(feedListId, true);
                } catch (Exception e) {
                    result = ApiResult.error();
                    Logger.e(TAG, "loadDiskFirst failed", e);
                }
                updateLoadState(result, true);
                feedResultLiveData.postValue(result);
            }
        });
    }

    /**
     * postValue lets this listener callback arrive on any thread.
     */
    @Override
    public void onUserLoaded(UserInfo userInfo) {
        userInfoLiveData.postValue(userInfo);
    }

    @Override
    protected void onCleared() {
        userService.refreshUser(userId, this);
        super.onCleared();
    }

    // Wraps the current extra payload so the mapping step knows whether the list should be cleared.
    private <T> void updateLoadState(ApiResult<T> result, boolean isRefresh) {
        // Failed or null results are posted untagged, so the mapping neither clears the list nor
        // restores a payload for them.
        if (result == null || !result.isSuccess()) {
            return;
        }
        ApiResult.Extra extra = result.getExtra();
        // Without an extra, a new one is created holding a RefreshPayload with no inner payload.
        // Otherwise the existing payload is nested inside the wrapper so the mapping can put it
        // back.
        if (extra == null) {
            extra = result.new Extra();
            extra.payload = new RefreshPayload(false, null, isRefresh);
        } else {
            extra.payload = new RefreshPayload(true, extra.payload, isRefresh);
        }
        result.setExtra(extra);
    }

    public static class ProfileViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private static final LongSparseArray<ProfileViewModel> modelCache = new LongSparseArray<>();

        private final long userId;

        public ProfileViewModelFactory(long userId) {
            super();
            this.userId = userId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Builds a fresh model on every call and calls register before returning, so the user
            // fetch is already under way when the caller gets the model.
            ProfileViewModel viewModel = new ProfileViewModel(userId);
            viewModel.register();
            //noinspection unchecked
            return (T) viewModel;
        }
    }
}
