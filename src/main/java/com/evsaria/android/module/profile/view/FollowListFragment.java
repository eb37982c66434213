/*
 * Abstract fragment that shows a pull-to-refresh, cursor-paged list of follow entries, with
 * subclasses supplying the adapter, the empty-state text and how to pull the list, the has-more
 * flag and the two cursors out of a response. Arguments are read in onCreate, the adapter and
 * FollowViewModel are built in onActivityCreated, and the first load runs from onResume once the
 * adapter is empty, so views, adapter and view model must exist before loadData is reached.
 * loadData records the load type and raises the loading flag; the view model's LiveData result
 * then goes to onResultReceived, which binds data or shows an error and always clears the loading
 * flag. Scrolling calls checkLoadMore to fetch the next page near the list end.
 */
package com.evsaria.android.module.profile.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.android.mi.usercenter.FollowListener;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.adapter.BaseFollowAdapter;
import com.evsaria.android.module.profile.viewmodel.FollowViewModel;
import com.evsaria.android.module.profile.widget.WrapContentLinearLayoutManager;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.animation.CommonLoadingAnimator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class FollowListFragment<T, K> extends BaseFragment implements FollowListener,
        CommonRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private LinearLayout emptyTipLayout;
    private TextView emptyTipView;
    private FollowViewModel viewModel;
    private View rootView;
    private CommonLoadingAnimator loadingAnimator;
    /**
     * Guards loadData against overlapping requests; set by loadData and cleared after every
     * result.
     */
    private boolean loading;

    protected BaseFollowAdapter adapter;
    // 1 = refresh, 2 = load more
    private int loadType = 0;
    /**
     * topCursor is sent with refresh requests and bottomCursor with load-more requests; both are
     * updated from every response that carries data.
     */
    private long topCursor;
    private long bottomCursor;
    /**
     * When false, load-more requests are skipped, but a refresh still goes through.
     */
    private boolean hasMore = true;
    /**
     * Picks how the scroll listener checks for more data and lowers the remaining-row threshold
     * from 3 to 1.
     */
    private boolean endReached = false;

    protected long userId;
    private int followingType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not be null here; missing keys default to -1.
        userId = bundle.getLong("user_id", -1);
        followingType = bundle.getInt("following_type", -1);
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        if (service != null) {
            // Registers this fragment for follow changes of this following type, which reach
            // onFollowChanged.
            service.addFollowListener(followingType, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment_follow, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        FollowViewModel.FollowViewModelFactory factory = new FollowViewModel.FollowViewModelFactory(followingType, userId);
        viewModel = ViewModelProviders.of(this, factory).get(FollowViewModel.class);
        showLoading();
        // LiveData delivers its latest value on observe, so with loadType still 0 a result not
        // asked for by this fragment is ignored.
        viewModel.getResultLiveData().observe(this, new Observer<ApiResult<T>>() {
            @Override
            public void onChanged(ApiResult<T> tApiResult) {
                if (loadType != 0) {
                    onResultReceived(tApiResult);
                }
            }
        });
    }

    private void showLoading() {
        emptyTipLayout.setVisibility(View.GONE);
        // The loader is attached to the root view, so it needs a ViewGroup root and an attached
        // context.
        if (rootView instanceof ViewGroup && getContext() != null) {
            loadingAnimator.showLarge(getContext(), (ViewGroup) rootView);
        }
    }

    @Override
    public void onDestroy() {
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        if (service != null) {
            service.setTabIndex(followingType);
        }
        super.onDestroy();
    }

    private void initViews(View view) {
        rootView = view;
        emptyTipLayout = view.findViewById(R.id.ll_follow_null_tip);
        emptyTipView = view.findViewById(R.id.tv_follow_null_tip);
        emptyTipView.setText(getEmptyTipText());
        loadingAnimator = new CommonLoadingAnimator();
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout_follow);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recycler_view_follow);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    private void onResultReceived(ApiResult<T> result) {
        if (result == null || !result.isSuccess()) {
            // A failed load-more marks the end so the scroll listener only checks again on a new
            // drag.
            if (loadType == 2) {
                endReached = true;
            }
            showError(result);
        } else {
            bindData(result);
        }
        // Runs on both paths so the refresh spinner and loader stop even after an error.
        setLoadingState(false);
    }

    private void bindData(ApiResult<T> result) {
        List<K> list = null;
        T response = result.getData();
        // A successful result without data keeps the previous cursors and has-more flag and binds
        // an empty list.
        if (response != null) {
            list = extractList(response);
            hasMore = extractHasMore(response);
            topCursor = extractTopCursor(response);
            bottomCursor = extractBottomCursor(response);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        int added = 0;
        if (loadType == 2) {
            // Load-more results go through prependItems, which reports how many rows were actually
            // added.
            added = adapter.prependItems(list);
        } else if (loadType == 1) {
            // refresh
            adapter.updateItems(list);
        }
        // Short pages end paging: a refresh returning 2 rows sets it, as does a load-more of 10
        // rows that adds none.
        endReached = list == null || list.size() <= 3
                || (loadType == 2 && added <= 0);
        // Empty state is chosen from the adapter's total, not from this page, so an empty
        // load-more page over existing rows keeps the list shown.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyTipLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTipLayout.setVisibility(View.GONE);
        }
    }

    private void showError(ApiResult<T> result) {
        final Activity activity = getActivity();
        // No toast when the fragment is detached or canShowError() says no.
        if (activity == null || !canShowError()) {
            return;
        }
        String message;
        if (result == null) {
            message = activity.getString(R.string.error_unknown);
        } else {
            int code = result.getCode();
            // This code also stops further load-more requests, even when the server sent its own
            // message.
            if (code == 10000003) {
                hasMore = false;
            }
            message = result.getMessage();
            // A message from the result wins; the code only picks a fallback string when it is
            // empty.
            if (TextUtils.isEmpty(message)) {
                switch (code) {
                    case 10000000:
                        message = activity.getString(R.string.error_network_error);
                        break;
                    case 10000001:
                        message = activity.getString(R.string.error_network_unavailable);
                        break;
                    case 10000003:
                        message = activity.getString(R.string.error_no_more_content);
                        break;
                    case 10000002:
                    default:
                        message = activity.getString(R.string.error_unknown);
                        break;
                }
            }
        }
        if (getActivity() != null) {
            // Shown through the application context from AppInfo with a 0 ms duration value.
            ToastUtils.showTextForMillis(AppInfo.getInstance().getContext(), message, 0L);
        }
    }

    /**
     * Called only for successful results with non-null data; a null list is treated as empty.
     */
    protected abstract List<K> extractList(T response);

    protected abstract boolean extractHasMore(T response);

    protected abstract long extractTopCursor(T response);

    protected abstract BaseFollowAdapter createAdapter();

    protected abstract long extractBottomCursor(T response);

    protected abstract String getEmptyTipText();

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first load, and reloads whenever the fragment resumes with no rows.
        if (adapter.getItemCount() == 0) {
            loadData(1);
        }
    }

    @Override
    public void onFollowChanged(long followUserId, boolean followState) {
        // Keeps rows in step with follow changes reported by the user center service.
        adapter.updateFollowState(followUserId, followState);
    }

    protected void setRefreshing2(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    protected void setLoadingState(boolean loading) {
        // Acts only on a change; when loading ends it stops the refresh spinner and hides the
        // loader if shown.
        if (this.loading != loading) {
            this.loading = loading;
            if (!loading) {
                setRefreshing2(false);
                if (loadingAnimator.isShowing()) {
                    loadingAnimator.hide();
                }
            }
        }
    }

    public void checkLoadMore() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            int visibleCount = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Remaining rows past the last visible one are compared with 3, or 1 after the end is
            // reached; with 20 rows and last visible 17 the gap is 3 and a load starts.
            if (!loading && itemCount - visibleCount <= (endReached ? 1 : 3)) {
                loadData(2);
            }
        }
    }

    private void loadData(int loadType) {
        // Load-more is dropped once hasMore is false; a refresh is only blocked by a load in
        // progress.
        if (loading || loadType == 2 && !hasMore) {
            return;
        }
        // Stored before the request so the result observer and bindData know which kind of load
        // answered.
        this.loadType = loadType;
        setLoadingState(true);
        switch (loadType) {
            case 2:
                // Load-more asks for followings from the bottom cursor, while refresh below asks
                // for followers from the top cursor.
                viewModel.loadFollowings(bottomCursor);
                break;
            case 1:
                viewModel.loadFollowers(topCursor);
                break;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollState = newState;
            // After the end is reached, a check runs only when a new drag starts, not on every
            // scroll frame.
            if (endReached && scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                checkLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Before the end, every scroll frame outside the idle state checks the remaining-row
            // threshold.
            if (!endReached && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }
    }

}
