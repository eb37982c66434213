/*
 * Lists comments in a pull-to-refresh list, using a key derived from the current user id and a
 * list view model scoped to the activity. onActivityCreated first derives requestKey, then builds
 * the adapter and sends the first request. Every result arrives in one observer, which replaces
 * the rows when page is 1 and prepends them otherwise. Reaching the list end requests more while
 * the last cursor says isTop(). A second view model pushes per-comment edits and delete outcomes,
 * which are patched into visible rows or removed. The feed held under requestKey is released on
 * refresh and on destroy.
 */
package com.evsaria.android.detail.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.detail.adapter.CommentAdapter;
import com.evsaria.android.detail.viewholder.CommentViewHolder3;
import com.evsaria.android.detail.viewmodel.CommentChangeViewModel;
import com.evsaria.android.detail.viewmodel.CommentListViewModel;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState;
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.uikit.animation.CommonLoadingAnimator;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.collection.CollectionUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论页Fragment
 */
public class MyCommentFragment extends BaseFragment implements CommonRefreshLayout.OnRefreshListener {

    private CommentAdapter adapter;
    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private FrameLayout loadingLayout;
    /**
     * Derived from the user id in loadComments. It keys every list request, the change view model
     * and the feed released on refresh and destroy, and stays null if FeedRepoService is
     * unavailable.
     */
    private String requestKey;
    private CommentListViewModel listViewModel;
    private CommentChangeViewModel changeViewModel;
    /**
     * Cursor from the latest non-empty result; while it is null or isTop() is true, reaching the
     * list end may request more.
     */
    private CommentMeta pageInfo;
    /**
     * Set before the requests from initViewModels and the scroll listener, and cleared when any
     * result arrives; it blocks a second load-more while one is pending.
     */
    private boolean isLoading;
    private CommonLoadingAnimator loadingAnimator;
    private FeedRepoService commentService = ServiceLocator.create(FeedRepoService.class);
    /**
     * After a result this holds whatever list the adapter returns from appendComments or
     * prependComments, and removeComment searches and shrinks it.
     */
    private List<MixComment> comments = new ArrayList<>();
    /**
     * 1 makes the next result reset the list and possibly show the empty layout; any other value
     * makes it prepend.
     */
    private int page = 1;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int itemCount = recyclerView.getAdapter().getItemCount();
            final int lastVisibilityPosition = layoutManager.findLastVisibleItemPosition();
            // Holds the number of attached child views; the check below needs at least one.
            final int firstVisible = recyclerView.getChildCount();
            final int lastVisible = itemCount - 1;
            // Fires only when scrolling stops with the last adapter position visible; for example,
            // with 21 items, position 20 must be the last one shown.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibilityPosition == lastVisible && firstVisible > 0) {
                // With no cursor yet, or a cursor whose isTop() is true, and no request pending,
                // footer index 1 is drawn and page 2 is requested, so the result is prepended
                // rather than replacing the list.
                if ((pageInfo == null || pageInfo.isTop()) && !isLoading) {
                    isLoading = true;
                    FooterHelper.refreshItemAt(1, adapter);
                    page = 2;
                    listViewModel.loadCommentStatus(requestKey, page);
                    DetailAppLog.logLoadMore("my_comment", "cell");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myCommentView = inflater.inflate(R.layout.my_comment_fragment, null);
        initViews(myCommentView);
        return myCommentView;
    }

    private void initViews(View fragmentView) {
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.my_comment_recycler_view);
        refreshLayout = (CommonRefreshLayout) fragmentView.findViewById(R.id.my_comment_refresh_layout);
        emptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_comment_empty_layout);
        loadingLayout = (FrameLayout) fragmentView.findViewById(R.id.my_comment_loading_anim_layout);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before initViewModels, which passes requestKey to both view models; at this
        // point comments is still empty, so the adapter starts with no rows.
        loadComments();

        adapter = new CommentAdapter(getActivity());
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter.appendComments(comments);
        recyclerView.setAdapter(adapter);

        initViewModels();
    }

    private void loadComments() {
        long userId = getCurrentUserId();
        showLoading(true);
        DetailAppLog.logRefresh("my_comment", "cell");
        // Without the service, requestKey stays null and is still passed to the view models.
        if (commentService != null) {
            requestKey = commentService.getFeedTitle(userId);
        }
    }

    private long getCurrentUserId() {
        // 0 is returned when UserCenterService cannot be obtained.
        long userId = 0L;
        UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);

        if (userCenterService != null) {
            userId = userCenterService.getCurrentUserId();
        }

        return userId;
    }

    private void showLoading(boolean show) {
        if (loadingAnimator == null) {
            loadingAnimator = new CommonLoadingAnimator();
        }
        // Without an attached activity, even a show request falls to the hide branch.
        if (show && getActivity() != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimator.show(getActivity(), loadingLayout, CommonLoadingAnimator.AnimType.ANIM_LARGE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            if (loadingAnimator.isShowing()) {
                loadingAnimator.hide();
            }
        }
    }

    private void initViewModels() {
        listViewModel = ViewModelProviders.of(getActivity()).get(CommentListViewModel.class);
        // The first request is sent with page 1 and isLoading set, so the scroll listener cannot
        // start a second load before the result arrives.
        page = 1;
        isLoading = true;
        listViewModel.loadCommentStatus(requestKey, page);
        // Observed with the fragment as lifecycle owner, while the view model itself is scoped to
        // the activity.
        listViewModel.getStatusLiveData().observe(this, new Observer<ApiResult<MixCommentState>>() {
            @Override
            public void onChanged(ApiResult<MixCommentState> apiResult) {
                handleCommentResult(apiResult);
            }

            public void handleCommentResult(ApiResult<MixCommentState> result) {
                // Every result, even a null one, clears the pending flag, stops the
                // pull-to-refresh spinner and hides the large loading animation.
                isLoading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                showLoading(false);
                if (result != null) {
                    MixCommentState data = result.getData();
                    // A null payload always shows the empty layout, but an empty list does so only
                    // on page 1; an empty later page still updates the cursor and footer.
                    if (data == null || (page == 1 && data.mixCommentList.isEmpty())) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        pageInfo = data.commentCursor;
                        // Footer index 6 when the cursor reports isTop(), else 3; the footer
                        // itself is redrawn by notifyDataSetChanged below.
                        if (pageInfo.isTop()) {
                            adapter.setFooterIndex(6);
                        } else {
                            adapter.setFooterIndex(3);
                        }

                        if (page == 1) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Page 1 is a full reload: the old rows are cleared before the adapter
                            // appends the new list.
                            comments.clear();
                            comments = adapter.appendComments(data.mixCommentList);
                        } else {
                            // Later pages go in front of the existing rows through
                            // prependComments.
                            comments = adapter.prependComments(data.mixCommentList);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        changeViewModel = ViewModelProviders.of(getActivity(),
                new CommentChangeViewModel.Companion.CommentChangeFactory(requestKey)).get(CommentChangeViewModel.class);

        changeViewModel.getCommentChanges().observe(this, new Observer<CommentUiState>() {
            @Override
            public void onChanged(CommentUiState commentUiState) {
                handleCommentChange(commentUiState);
            }

            public void handleCommentChange(CommentUiState state) {
                if (state == null) {
                    return;
                }
                Comment comment = state.getComment();
                // Positions 1 to 3 patch an on-screen row, 4 reports a delete outcome, and other
                // values are ignored.
                switch (state.getPosition()) {
                    case 1:
                    case 2:
                    case 3:
                        // A comment whose identity id the adapter cannot find is skipped.
                        int position = adapter.indexOfId(comment.getIdentityId());
                        if (position == -1) {
                            break;
                        }
                        // Only a bound, visible CommentViewHolder3 is updated; an off-screen row
                        // gives no holder, so its data is not synced here.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolder instanceof CommentViewHolder3) {
                            MixComment mixComment = ((CommentViewHolder3) viewHolder).getMixComment();
                            // Type 1 syncs into the held comment and type 2 into the held reply,
                            // each only when both sides share the type and the target is non-null;
                            // the count and like state are rebound either way.
                            if (mixComment.getCommentType() == 1 && comment.getCommentType() == 1
                                    && mixComment.getComment() != null) {
                                mixComment.getComment().sync(comment);
                            } else if (mixComment.getCommentType() == 2 && comment.getCommentType() == 2
                                    && mixComment.getReply() != null) {
                                mixComment.getReply().sync(comment);
                            }
                            ((CommentViewHolder3) viewHolder).bindCommentCount();
                            ((CommentViewHolder3) viewHolder).bindLikeState(comment.getHasLiked(), comment.getLikeCount());
                        }
                        break;
                    case 4:
                        // isSelected() marks a successful delete: a success message is shown and
                        // the row removed; otherwise a failure message is shown. The loader is
                        // dismissed in both cases, then control reaches default, which only
                        // breaks.
                        if (state.isSelected()) {
                            adapter.loader.showSuccess(getContext().getString(R.string.delete_success));
                            removeComment(state.getComment());
                        } else {
                            adapter.loader.showFailure(getContext().getString(R.string.delete_fail));
                        }
                        adapter.loader.dismiss();
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseComments();
    }

    private void releaseComments() {
        if (commentService != null) {
            commentService.removeFeed(requestKey);
        }
    }

    private void removeComment(Comment comment) {
        // Linear search of comments for the first entry whose id equals the deleted comment's
        // identity id; no match leaves everything unchanged.
        int commentPositon = -1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == comment.getIdentityId()) {
                commentPositon = i;
                break;
            }
        }
        if (commentPositon == -1) {
            return;
        }
        comments.remove(commentPositon);
        // After removal, rows from that index on are rebound; for example, removing index 2 from 5
        // rows gives notifyItemRangeChanged(2, 4).
        adapter.notifyItemRemoved(commentPositon);
        adapter.notifyItemRangeChanged(commentPositon, comments.size());

        // An emptied list shows the refresh spinner and requests with 2, while the page field
        // keeps its value, so the observer still branches on that field.
        if (CollectionUtils.isEmpty(comments)) {
            refreshLayout.setRefreshing(true);
            listViewModel.loadCommentStatus(requestKey, 2);
        }
    }

    @Override
    public void onRefresh() {
        // The cached feed is dropped before a page 1 request, whose result replaces all rows.
        releaseComments();
        page = 1;
        listViewModel.loadCommentStatus(requestKey, page);
        DetailAppLog.logRefresh("my_comment", "cell");
    }
}
