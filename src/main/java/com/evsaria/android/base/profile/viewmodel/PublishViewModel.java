/*
 * Loads a feed on a background executor and maps each response into a list of cell models for
 * display. Load methods post raw results to resultLiveData, and cellList maps them on the main
 * thread into the shared cells list. A result marked as a refresh replaces the list, other results
 * are appended, and one load-more footer ends the list whenever cells are added.
 * attachRefreshState stores the refresh flag in the result's Extra before posting, and
 * consumeRefreshState removes it when the mapper reads the result. Item actions go to a
 * FeedItemRepo, and queryCollected reads one flag on the executor and hands it back through the
 * handler.
 */
package com.evsaria.android.base.profile.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Message;

import com.evsaria.android.base.profile.callback.WifiAutoListener;
import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.ids.LoadMoreCellFactory;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.superb.dockerbase.CellRegistry;
import com.evsaria.superb.dockerbase.cell.CellMapper;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.CellData;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler runs the runnables posted by scheduleClear and queryCollected; handleMsg itself is
 * empty.
 */
public class PublishViewModel extends ViewModel implements WeakHandler.IHandler {

    private static final String TAG = PublishViewModel.class.getSimpleName();

    // Tags a result with whether it came from a refresh, keeping the payload it replaced.
    private static class PublishRefreshState {
        boolean restorePrevious;
        Object previousData;
        boolean isRefresh;

        PublishRefreshState(boolean restorePrevious, Object previousData, boolean isRefresh) {
            this.restorePrevious = restorePrevious;
            this.previousData = previousData;
            this.isRefresh = isRefresh;
        }
    }

    /**
     * Raw load results. They are set only with postValue from executor tasks, so results posted in
     * quick succession may reach the mapper as only the last one.
     */
    private final MutableLiveData<ApiResult<FeedResponse>> resultLiveData = new MutableLiveData<>();
    /**
     * Cells accumulated across pages. It is changed by the mapper, clearCellsTask and removeCell,
     * and the mapper hands out this same list in every result.
     */
    private final List<CellModel> cells = new ArrayList<>();
    private final WeakHandler handler = new WeakHandler(this);
    private final int pageType;
    /**
     * The same footer object serves every page; only its visibility changes, and a fresh model of
     * it is appended after each batch.
     */
    private final LoadMoreCellFactory.LoadMoreCellData footer = new LoadMoreCellFactory.LoadMoreCellData();
    /**
     * Posted through the handler by scheduleClear rather than run on the loader thread.
     */
    private final Runnable clearCellsTask = new Runnable() {
        @Override
        public void run() {
            cells.clear();
        }
    };
    private long userId;
    private final FeedListRepo feedRepo;
    private final FeedItemRepo actionRepo;
    private final LiveData<ApiResult<List<CellModel>>> cellList;

    public PublishViewModel(long userId) {
        this.pageType = 1;
        this.userId = userId;
        this.feedRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        this.actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
        // Called once per posted result while cellList is observed. Example: with 5 cells plus the
        // footer, a load-more page of 2 drops the footer, adds 2 cells and a new footer, giving 8
        // entries; a refresh page of 2 gives 3.
        this.cellList = Transformations.map(resultLiveData, new Function<ApiResult<FeedResponse>, ApiResult<List<CellModel>>>() {
            @Override
            public ApiResult<List<CellModel>> apply(ApiResult<FeedResponse> input) {
                ApiResult<List<CellModel>> cellListResult;
                // No result or no data gives an empty result, and the list is not touched.
                if (input == null || input.getData() == null) {
                    cellListResult = ApiResult.empty();
                } else if (!input.isSuccess()) {
                    // A failure keeps the input's status with no cell list attached.
                    cellListResult = ApiResult.withData(input, null);
                } else {
                    // Has to come before any change to cells: it picks replace or append, and it
                    // puts the Extra's earlier payload back.
                    boolean refresh = consumeRefreshState(input);
                    List<AbsFeedCell> list = input.getData().getCells();
                    // An empty page leaves the old cells in place, even when it is a refresh.
                    if (list != null && !list.isEmpty()) {
                        if (refresh) {
                            cells.clear();
                        }
                        // Dropping the trailing footer before appending keeps exactly one footer,
                        // always last.
                        if (!cells.isEmpty()) {
                            CellModel lastCell = cells.get(cells.size() - 1);
                            if (lastCell.getData() instanceof LoadMoreCellFactory.LoadMoreCellData) {
                                cells.remove(cells.size() - 1);
                            }
                        }
                        CellMapper cellMapper = CellRegistry.CellRegistryInstances.getNamed("feedui");
                        for (CellData data : list) {
                            cells.add(cellMapper.toModel(data));
                        }
                        cells.add(cellMapper.toModel(footer));
                    }
                    // With a cursor, both the footer and the Extra's hasMore take its flag;
                    // without one, the footer is shown.
                    if (input.getData().getCursor() != null) {
                        boolean hasMore = input.getData().getCursor().isHasMore();
                        input.getExtra().hasMore = hasMore;
                        footer.setVisible(hasMore);
                    } else {
                        footer.setVisible(true);
                    }
                    // Pairs the shared cells field with the input result.
                    cellListResult = ApiResult.withData(input, cells);
                }
                return cellListResult;
            }
        });
    }

    public LiveData<ApiResult<List<CellModel>>> getCellList() {
        return cellList;
    }

    /**
     * Network load marked as a refresh, so a non-empty page replaces the list. Exceptions are
     * logged and turned into ApiResult.empty(), so a result is still posted.
     */
    public void refresh() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedList("9");
                } catch (Exception ex) {
                    feedResponseApiResult = ApiResult.empty();
                    Logger.e(TAG, "refresh failed", ex);
                }
                attachRefreshState(feedResponseApiResult, true);
                resultLiveData.postValue(feedResponseApiResult);
            }
        });

    }

    /**
     * Cached load marked as not a refresh, so its cells are appended.
     */
    public void loadMore() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListCached("9");
                } catch (Exception ex) {
                    feedResponseApiResult = ApiResult.empty();
                    Logger.e(TAG, "loadMore failed", ex);
                }
                attachRefreshState(feedResponseApiResult, false);
                resultLiveData.postValue(feedResponseApiResult);
            }
        });
    }

    /**
     * Loads with the true flag and marks the result as a refresh.
     */
    public void loadDiskFirst() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListRefresh("9", true);
                } catch (Exception ex) {
                    feedResponseApiResult = ApiResult.empty();
                    Logger.e(TAG, "loadDiskFirst failed", ex);
                }
                attachRefreshState(feedResponseApiResult, true);
                resultLiveData.postValue(feedResponseApiResult);
            }
        });
    }

    /**
     * Adds no refresh marker, so the mapper appends. If the page has cells, clearCellsTask goes to
     * the handler before the result is posted, so the list can be emptied first.
     */
    public void loadDiskOnly() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListRefresh("9", false);
                } catch (Exception ex) {
                    feedResponseApiResult = ApiResult.empty();
                    Logger.e(TAG, "loadDiskOnly failed", ex);
                }
                scheduleClear(feedResponseApiResult);
                resultLiveData.postValue(feedResponseApiResult);
            }
        });
    }

    /**
     * Uses the repository field, clears the stored feed, then reloads it from cache as a refresh.
     * clearFeedList sits outside the try, so an exception from it ends the task with nothing
     * posted.
     */
    public void forceRefresh() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                feedRepo.clearFeedList("9");
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListCached("9");
                } catch (Exception ex) {
                    feedResponseApiResult = ApiResult.empty();
                    Logger.e(TAG, "forceRefresh failed", ex);
                }
                attachRefreshState(feedResponseApiResult, true);
                resultLiveData.postValue(feedResponseApiResult);
            }
        });
    }

    /**
     * Runs on the executor with a repository looked up on each call, and is skipped when none is
     * found; the local list is not changed.
     */
    public void setCollected(final long cellId, final boolean collected) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (actionRepo != null) {
                    actionRepo.updateCellState(cellId, collected);
                }
            }
        });
    }

    public void setCollectedAt(final long cellId, final long time, final boolean collected) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (actionRepo != null) {
                    actionRepo.updateCellFlag(cellId, time, collected);
                }
            }
        });
    }

    /**
     * Passes the flag to setCellDeleted unchanged and does not touch the local list.
     */
    public void setUncollected(final long cellId, final boolean uncollected) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (actionRepo != null) {
                    actionRepo.setCellDeleted(cellId, uncollected);
                }
            }
        });
    }

    /**
     * Removes the cell from the shared list in place without posting a new result.
     */
    public void removeCell(long id) {
        CellModel cellModel = findCell(id);
        if (cellModel != null) cells.remove(cellModel);
    }

    /**
     * Reads isCellLiked on the executor, then calls the listener through handler.post, not on the
     * executor thread.
     */
    public void queryCollected(final long cellId, final WifiAutoListener listener) {
        TaskExecutor.getInstance().submit(null, new Runnable() {
            @Override
            public void run() {
                final boolean collected = actionRepo.isCellLiked(cellId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAutoWifiChanged(collected);
                    }
                });
            }
        });
    }

    /**
     * Returns the first model whose data is an AbsFeedCell with this id, or null. The footer is
     * never matched.
     */
    public CellModel findCell(long id) {
        for (CellModel cellModel : cells) {
            CellData data = cellModel.getData();
            if (data instanceof AbsFeedCell && id == ((AbsFeedCell)data).getCellId()) {
                return cellModel;
            }
        }
        return null;
    }

    /**
     * Posts the clear only for a successful result that has at least one cell; an empty or failed
     * read keeps the list.
     */
    private void scheduleClear(ApiResult<FeedResponse> result) {
        if (result != null && result.isSuccess() && result.getData() != null) {
            List<AbsFeedCell> list = result.getData().getCells();
            if (list != null && !list.isEmpty()) {
                handler.post(clearCellsTask);
            }
        }
    }

    /**
     * Only successful results are marked. A missing Extra is created with restorePrevious false;
     * an existing Extra has its payload saved in the marker so it can be restored.
     */
    private <T> void attachRefreshState(ApiResult<T> result, boolean isRefresh) {
        if (result != null && result.isSuccess()) {
            ApiResult.Extra extra = result.getExtra();
            if (extra == null) {
                extra = result.new Extra();
                extra.payload = new PublishRefreshState(false, null, isRefresh);
            } else {
                extra.payload = new PublishRefreshState(true, extra.payload, isRefresh);
            }
            result.setExtra(extra);
        }
    }

    // Removes the refresh marker again and reports whether the result came from a refresh.
    private boolean consumeRefreshState(ApiResult<FeedResponse> result) {
        // Results without the marker, such as those from loadDiskOnly, report false. An Extra
        // created only to carry the marker is removed again.
        ApiResult.Extra extra = result.getExtra();
        boolean isRefresh = false;
        if (extra != null && extra.payload instanceof PublishRefreshState) {
            PublishRefreshState refreshState = (PublishRefreshState) extra.payload;
            isRefresh = refreshState.isRefresh;
            if (refreshState.restorePrevious) {
                extra.payload = refreshState.previousData;
            } else {
                extra = null;
            }
            result.setExtra(extra);
        }
        return isRefresh;
    }

    /**
     * Has an empty body, because the handler is only used to run posted runnables.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Always creates a PublishViewModel with the stored user id, whatever class is requested; the
     * unchecked cast means it should only be asked for PublishViewModel.
     */
    public static class PublishViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private long userId;

        public PublishViewModelFactory(long userId) {
            this.userId = userId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new PublishViewModel(userId);
        }
    }
}
