/*
 * Loads one feed through a repository on a background executor and turns each response into a list
 * of cell models for display. Every load method posts its raw result to resultLiveData, and
 * cellList maps that stream on the main thread into the shared cells list. A result marked as a
 * refresh replaces the list; any other result is appended, and each time cells are added a
 * load-more footer is put at the end, with its visibility following the response cursor. The
 * refresh flag travels inside the result's Extra: attachRefreshState sets it before posting and
 * consumeRefreshState removes it in the mapper. Collect and delete actions go to a second
 * repository.
 */
package com.evsaria.android.base.profile.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Message;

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
 * Implements WeakHandler.IHandler so the handler can be built with this instance; the handler is
 * used only for posted runnables.
 */
public class CollectionViewModel extends ViewModel implements WeakHandler.IHandler {

    private static final String TAG = CollectionViewModel.class.getSimpleName();

    // Tags a result with whether it came from a refresh, keeping the payload it replaced.
    private static class CollectionRefreshState {
        boolean restorePrevious;
        Object previousData;
        boolean isRefresh;

        CollectionRefreshState(boolean restorePrevious, Object previousData, boolean isRefresh) {
            this.restorePrevious = restorePrevious;
            this.previousData = previousData;
            this.isRefresh = isRefresh;
        }
    }

    /**
     * Holds raw results from every load. It is written only with postValue from background tasks,
     * so several quick loads can collapse into the last one before the mapper sees them.
     */
    private final MutableLiveData<ApiResult<FeedResponse>> resultLiveData = new MutableLiveData<>();
    /**
     * Cell models accumulated across pages. The mapper, clearCellsTask, removeCell and findCell
     * all read or change it, and the mapper returns this same list inside each result.
     */
    private final List<CellModel> cells = new ArrayList<>();
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * One footer data object reused for every page; its visibility is changed in place, and the
     * mapper drops its old model from the end before appending a new one.
     */
    private final LoadMoreCellFactory.LoadMoreCellData footer = new LoadMoreCellFactory.LoadMoreCellData();
    /**
     * Posted by scheduleClear, so the clear runs through the handler and not on the loader thread.
     */
    private final Runnable clearCellsTask = new Runnable() {
        @Override
        public void run() {
            cells.clear();
        }
    };
    private long userId;
    private FeedListRepo feedRepo;
    private FeedItemRepo actionRepo;
    private final LiveData<ApiResult<List<CellModel>>> cellList;

    public CollectionViewModel(long userId) {
        this.userId = userId;
        feedRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
        actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
        // Runs once per posted result, and only while cellList has an active observer. Example:
        // with 10 cells plus the footer, a load-more page of 3 removes the footer, appends 3 cells
        // and a new footer, giving 14 entries; a refresh page of 3 gives 4.
        cellList = Transformations.map(resultLiveData, new Function<ApiResult<FeedResponse>, ApiResult<List<CellModel>>>() {
            @Override
            public ApiResult<List<CellModel>> apply(ApiResult<FeedResponse> input) {
                ApiResult<List<CellModel>> cellListResult;
                // A missing result or one without data gives an empty result, and cells is left as
                // it was.
                if (input == null || input.getData() == null) {
                    cellListResult = ApiResult.empty();
                } else if (!input.isSuccess()) {
                    // A failed request keeps the input's status but carries no cell list.
                    cellListResult = ApiResult.withData(input, null);
                } else {
                    // Must run before the list is changed. It decides between replace and append,
                    // and it strips the marker so the Extra again holds the payload it had before
                    // attachRefreshState.
                    boolean refresh = consumeRefreshState(input);
                    List<AbsFeedCell> list = input.getData().getCells();
                    // An empty page changes nothing, even on a refresh, so the previous cells
                    // stay.
                    if (list != null && !list.isEmpty()) {
                        if (refresh) {
                            cells.clear();
                        }
                        // Only the last entry can be the footer, so removing it before appending
                        // keeps a single footer at the end.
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
                    // Without a cursor the footer is shown. With a cursor, the footer and the
                    // Extra's hasMore both follow the cursor's flag.
                    if (input.getData().getCursor() != null) {
                        boolean hasMore = input.getData().getCursor().isHasMore();
                        input.getExtra().hasMore = hasMore;
                        footer.setVisible(hasMore);
                    } else {
                        footer.setVisible(true);
                    }
                    // Wraps the shared cells field together with the input result.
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
     * Loads from the network and marks the result as a refresh, so a non-empty page replaces the
     * cells. Any exception is logged and replaced by ApiResult.empty(), so observers still get a
     * result.
     */
    public void refresh() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedList("8");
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
     * Uses the cached load and marks the result as not a refresh, so the mapper appends its cells
     * after the existing ones.
     */
    public void loadMore() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListCached("8");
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
     * Attaches no refresh state, so the mapper appends. When the page has cells, clearCellsTask is
     * posted to the handler before the result is posted, so the old list can be emptied first.
     */
    public void loadDiskOnly() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListRefresh("8", false);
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
     * Loads with the true flag and marks the result as a refresh, so a non-empty page replaces the
     * list.
     */
    public void loadDiskFirst() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListRefresh("8", true);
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
     * Changes cells in place and posts nothing to resultLiveData.
     */
    public void removeCell(long id) {
        CellModel cellModel = findCell(id);
        if (cellModel != null) cells.remove(cellModel);
    }

    /**
     * Removes the cell from the local list at once, then reports it to the item repository on the
     * executor.
     */
    public void deleteCell(final long id) {
        removeCell(id);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                actionRepo.setCellDeleted(id, false);
            }
        });
    }

    /**
     * Scans the list in order and returns the first model whose data is an AbsFeedCell with this
     * id. The footer never matches, and null means no match.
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
     * Only a successful result with at least one cell posts the clear, so an empty or failed disk
     * read keeps the current list.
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
     * Gets the repository again from ServiceLocator, clears the stored feed, then reloads it from
     * cache marked as a refresh. Only the load sits inside the try, so an exception from
     * clearFeedList ends the task without posting a result.
     */
    public void forceRefresh() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedListRepo feedRepo = ServiceLocator.getInstance().getService(FeedListRepo.class);
                feedRepo.clearFeedList("8");
                ApiResult<FeedResponse> feedResponseApiResult;
                try {
                    feedResponseApiResult = feedRepo.loadFeedListCached("8");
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
     * Looks up the item repository on the executor on each call and does nothing if it is absent;
     * neither cells nor resultLiveData changes.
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

    public void setCollectedAt(final long cellId,final long groupId, final boolean collected) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedItemRepo actionRepo = ServiceLocator.getInstance().getService(FeedItemRepo.class);
                if (actionRepo != null) {
                    actionRepo.updateCellFlag(cellId,groupId, collected);
                }
            }
        });
    }

    /**
     * Passes the flag to setCellDeleted unchanged. Unlike deleteCell, it leaves the local list
     * alone.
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
     * Marks only successful results. With no Extra, a new one is made and restorePrevious is
     * false; with an existing Extra, its payload is kept inside the marker so consumeRefreshState
     * can put it back.
     */
    private <T> void attachRefreshState(ApiResult<T> result, boolean isRefresh) {
        if (result != null && result.isSuccess()) {
            ApiResult.Extra extra = result.getExtra();
            if (extra == null) {
                extra = result.new Extra();
                extra.payload = new CollectionRefreshState(false, null, isRefresh);
            } else {
                extra.payload = new CollectionRefreshState(true, extra.payload, isRefresh);
            }
            result.setExtra(extra);
        }
    }

    // Removes the refresh marker again and reports whether the result came from a refresh.
    private boolean consumeRefreshState(ApiResult<FeedResponse> result) {
        // A result that attachRefreshState never marked, such as one from loadDiskOnly, reports
        // false, so the mapper appends. If the marker sat on an Extra created for it, the whole
        // Extra is dropped.
        ApiResult.Extra extra = result.getExtra();
        boolean isRefresh = false;
        if (extra != null && extra.payload instanceof CollectionRefreshState) {
            CollectionRefreshState refreshState = (CollectionRefreshState) extra.payload;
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
     * Has an empty body: the handler only runs posted runnables, and no code here sends it
     * messages.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Builds a CollectionViewModel with the given user id whatever class is requested. The cast is
     * unchecked, so this factory should only be asked for CollectionViewModel.
     */
    public static class CollectionViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private long userId;

        public CollectionViewModelFactory(long userId) {
            this.userId = userId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new CollectionViewModel(userId);
        }
    }
}
