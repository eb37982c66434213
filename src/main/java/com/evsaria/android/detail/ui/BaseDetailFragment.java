/*
 * Drives the life of an item detail page. onCreate reads the arguments and notes whether the
 * window was fullscreen and whether it paused a feed host. onViewCreated finds the two bars and
 * attaches click handlers. onActivityCreated observes ItemViewModel, whose (item, code) results
 * decide between showing the item, reading it again or showing the empty state, and then asks for
 * the cached item. Likes, collects and follows go through FeedActions, and collect and follow
 * check the login first.
 */
package com.evsaria.android.detail.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.DetailRouter;
import com.evsaria.android.detail.action.FeedActions;
import com.evsaria.android.detail.action.FullscreenController;
import com.evsaria.android.detail.action.LoginChecker;
import com.evsaria.android.detail.listener.OnIdListener;
import com.evsaria.android.detail.view.DetailBottomBar;
import com.evsaria.android.detail.view.DetailTitleBar;
import com.evsaria.android.detail.viewmodel.ItemViewModel;
import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.OptionAction;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.ActivityFilter;
import com.evsaria.android.uikit.base.IFragmentBackPressed;
import com.evsaria.android.utils.CountFormatter;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.AbsActivity;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.video.view2.VideoViewProvider;

/**
 * Base of the item detail pages (native and web). It reads the item id and the detail input
 * params from its arguments, loads the item through ItemViewModel, binds the title bar (author,
 * follow, collect, more) and the bottom bar (comment input, comment count, like, share) found in
 * the subclass's layout, and closes itself on back: a page inside a feed screen is removed from
 * it (the feed is paused while it shows), a page in its own activity finishes it.
 */
public abstract class BaseDetailFragment extends BaseFragment implements IFragmentBackPressed, ActivityFilter {

    /**
     * The latest item shown; it stays null until the first usable result, and every action handler
     * returns early while it is null.
     */
    private FeedItem feedItem;
    private long itemId;
    private Bundle inputParams;
    private DetailTitleBar detailTitleView;
    private DetailBottomBar detailBottomView;
    private TextView detailEmptyText;
    private FullscreenController detailHelper;
    /**
     * True when FLAG_FULLSCREEN was clear at onCreate; it also stays true when there is no
     * activity then.
     */
    private boolean defaultVisible = true;
    private boolean detailUnavailable;
    private boolean dataReady;
    /**
     * Set only when this page paused the host, so onDestroy never unpauses a feed it did not
     * pause.
     */
    private boolean pausedHost;
    private UserInfo loginUser;
    private OnIdListener callBack;
    private ItemViewModel itemViewModel;
    private CountFormatter countFormatter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // -1 stands for a missing id and is passed to the view model factory unchanged.
            itemId = args.getLong("item_id", -1);
            inputParams = args.getBundle("detail_input_params");
        }
        // An empty bundle spares the input-param getters any null checks; their defaults then
        // apply.
        if (inputParams == null) {
            inputParams = new Bundle();
        }
        loadLoginUser();
        Activity activity = getActivity();
        if (activity != null) {
            // A bitwise test: flags with FLAG_FULLSCREEN set give a nonzero result, so
            // defaultVisible becomes false.
            defaultVisible = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
            // A page opened above a feed screen hides the feed until it closes.
            if (activity instanceof FeedCellPersistence) {
                ((FeedCellPersistence) activity).setPaused(true);
                pausedHost = true;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Creates the formatter before any item result can arrive in onActivityCreated; while it
        // is null, formatCount falls back to an empty string.
        countFormatter = new CountFormatter(inflater.getContext());
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either bar may be missing from the layout, so every later use checks it for null.
        detailTitleView = view.findViewById(R.id.detail_title_view);
        detailBottomView = view.findViewById(R.id.detail_bottom_view);
        Activity activity = getActivity();
        if (activity instanceof AbsActivity) {
            // For a host that provides a video view, the fullscreen controller works on the host's
            // view rather than on this page's view.
            View root = activity instanceof VideoViewProvider ? ((VideoViewProvider) activity).getView() : view;
            // The controller is built only when the root has margin params, so getDetailHelper can
            // return null.
            if (root != null && root.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                detailHelper = new FullscreenController((AbsActivity) activity, root);
            }
        }
        // Runs after the bars are looked up; a bar missing here gets no listeners.
        bindClickListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory binds the model to itemId; ViewModelProviders keeps one model for this
        // fragment across configuration changes.
        itemViewModel = ViewModelProviders.of(this, new ItemViewModel.Companion.ItemFactory(itemId)).get(ItemViewModel.class);
        itemViewModel.getItemLiveData().observe(this, new Observer<kotlin.Pair<FeedItem, Integer>>() {
            @Override
            public void onChanged(@Nullable kotlin.Pair<FeedItem, Integer> result) {
                if (result == null) {
                    return;
                }
                FeedItem item = result.getFirst();
                int code = result.getSecond();
                // The cached cell first; without one the cell is read again, which fetches it.
                if (item == null && code == 1) {
                    itemViewModel.refreshItemFromDb();
                    return;
                }
                // A missing item, or status 2 or 3, counts as unusable; with code 4 the page shows
                // neither the empty state nor the item and just waits.
                if (item == null || item.getStatus() == 2 || item.getStatus() == 3) {
                    if (code != 4) {
                        detailUnavailable = true;
                        showEmptyState();
                    }
                    return;
                }
                refreshFeedItem(item);
                // dataReady makes onDataReady run only for the first usable result; later results
                // only refresh the bars.
                if (!dataReady) {
                    dataReady = true;
                    onDataReady();
                }
            }
        });
        // Asked after the observer is attached, so the first result reaches it.
        itemViewModel.loadCachedItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so that the next refreshFeedItem compares the author with
        // whoever is signed in now.
        loadLoginUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        // The flag is cleared first, so a repeated call cannot unpause the host twice.
        if (pausedHost && activity instanceof FeedCellPersistence) {
            pausedHost = false;
            ((FeedCellPersistence) activity).setPaused(false);
        }
    }

    /**
     * Called once, when the item has been found.
     */
    protected void onDataReady() {
        if (detailTitleView != null) {
            detailTitleView.showViews();
        }
    }

    /**
     * The item is gone or could not be loaded: the bars have nothing to act on.
     */
    protected void showEmptyState() {
        // Only the bottom bar is hidden; the title bar and its back button stay.
        if (detailBottomView != null) {
            detailBottomView.setVisibility(View.GONE);
        }
    }

    protected void bindClickListeners() {
        if (detailTitleView != null) {
            // Back from the title bar takes the same close path as the system back press.
            detailTitleView.setBackClickListener(v -> onBackPressed(getActivity()));
            detailTitleView.setProfileClickListener(v -> {
                // The author and activity are checked at tap time because the item may not have
                // loaded yet.
                if (feedItem != null && feedItem.getAuthor() != null && getActivity() != null) {
                    DetailRouter.openProfile(getActivity(), feedItem.getAuthor());
                }
            });
            detailTitleView.setTakeFollowClickListener(v -> toggleFollow());
            detailTitleView.setCollectClickListener(v -> toggleCollect());
            detailTitleView.setMoreActionClickListener(v -> showMorePanel());
        }
        if (detailBottomView != null) {
            detailBottomView.setBottomLikeListener(v -> toggleLike());
            detailBottomView.setBottomShareListener(v -> showSharePanel());
        }
    }

    /**
     * Shows the item's state in the bars: author, follow, collect, like and the counts.
     */
    public void refreshFeedItem(FeedItem item) {
        // A null item leaves the previous item and the bars untouched.
        if (item == null) {
            return;
        }
        feedItem = item;
        if (detailTitleView != null) {
            UserInfo author = item.getAuthor();
            if (author != null) {
                if (author.getAvatar() != null) {
                    detailTitleView.setUserIconImg(author.getAvatar().toImageInfo());
                }
                detailTitleView.mTitleUserNameTv.setText(author.getName());
                detailTitleView.mTakeFollowTv.setSelected(author.isFollowing());
                // The follow button is hidden only when the signed-in user is the author; with no
                // login user it always shows.
                detailTitleView.mTakeFollowTv.setVisibility(loginUser != null && loginUser.getId() == author.getId() ? View.GONE : View.VISIBLE);
            }
            if (item.getItemRelation() != null) {
                detailTitleView.mTitleCollectImg.setSelected(item.getItemRelation().isFavorited());
            }
        }
        if (detailBottomView != null) {
            FeedItem.ItemStats stats = item.getStats();
            if (stats != null) {
                // Counts of zero or less show as empty text, not as "0".
                detailBottomView.mBottomLikeNumTv.setText(formatCount(stats.getLikeCount()));
                detailBottomView.mBottomCommentNumTv.setText(formatCount(stats.getCommentCount()));
                detailBottomView.mShareNumTv.setText(formatCount(stats.getShareCount()));
            }
            if (item.getItemRelation() != null) {
                detailBottomView.mBottomLikeImg.setSelected(item.getItemRelation().isLiked());
            }
        }
    }

    private String formatCount(long count) {
        return count <= 0 || countFormatter == null ? "" : countFormatter.formatCount(count);
    }

    /**
     * Likes the item, or takes the like back, through the feed's item repository; the repository
     * tells the item's listeners, and the bars show the new state.
     */
    public void toggleLike() {
        FeedItem item = feedItem;
        if (item == null || item.getItemRelation() == null) {
            return;
        }
        // Sends the inverse of the current liked flag; the like image is not toggled here.
        FeedActions.INSTANCE.setDigg(item.getItemId(), !item.getItemRelation().isLiked());
    }

    private void toggleCollect() {
        FeedItem item = feedItem;
        // Collect needs an item with relation data and a login, with "favorite" as the login
        // reason; setBury then receives the inverse favorited flag.
        if (item == null || item.getItemRelation() == null || !LoginChecker.checkLogin(getActivity(), "favorite")) {
            return;
        }
        FeedActions.INSTANCE.setBury(item.getItemId(), !item.getItemRelation().isFavorited());
    }

    private void toggleFollow() {
        FeedItem item = feedItem;
        // isLoading blocks a second tap while a follow request is in flight.
        if (item == null || item.getAuthor() == null || detailTitleView == null || detailTitleView.isLoading()
                || !LoginChecker.checkLogin(getActivity(), "follow")) {
            return;
        }
        final UserInfo author = item.getAuthor();
        // The wanted state is fixed before the request, and this value is applied on success.
        final boolean follow = !author.isFollowing();
        detailTitleView.setTakeFollowLoading(true);
        ResultCallback<Object> callback = result -> {
            View view = getView();
            if (view != null) {
                // UI changes are posted to the page's view; when getView returns null, nothing in
                // the result is applied.
                view.post(() -> {
                    detailTitleView.setTakeFollowLoading(false);
                    if (result != null && result.isSuccess()) {
                        // Local state changes only on success; a failed request just ends the
                        // loading state.
                        author.setFollowing(follow);
                        detailTitleView.mTakeFollowTv.setSelected(follow);
                    }
                });
            }
        };
        if (follow) {
            FeedActions.INSTANCE.followUser(author.getId(), callback);
        } else {
            FeedActions.INSTANCE.unfollowUser(author.getId(), callback);
        }
    }

    private void showSharePanel() {
        IBaseShareService shareService = ServiceLocator.create(IBaseShareService.class);
        ShareItem[] items = shareItems();
        // With no share service or no share items, the tap does nothing.
        if (shareService != null && items != null) {
            shareService.createOptionBuilder(getActivity()).attachItems(shareListener, items);
        }
    }

    /**
     * The item's share targets, or null without an item, its share or an activity.
     */
    private ShareItem[] shareItems() {
        FeedItem item = feedItem;
        if (item == null || item.getShare() == null || getActivity() == null) {
            return null;
        }
        // Item type 2 gets share items with icons; every other type gets the set without icons.
        return item.getItemType() == 2
                ? ShareHelper.getShareItems(getActivity(), item.getShare())
                : ShareHelper.getShareItemsWithoutIcon(getActivity(), item.getShare());
    }

    private void showMorePanel() {
        IBaseShareService shareService = ServiceLocator.create(IBaseShareService.class);
        ShareItem[] items = shareItems();
        if (shareService == null || items == null) {
            return;
        }
        // The more panel is the share panel plus a report action; choosing report confirms the
        // action callback and opens the report page for itemId.
        shareService.createOptionBuilder(getActivity())
                .setOptionActions(new OptionAction.OptionActionType[]{OptionAction.OptionActionType.ACTION_REPORT})
                .addOptionHandler((actionCallback, type) -> {
                    if (type == OptionAction.OptionActionType.ACTION_REPORT) {
                        actionCallback.onConfirm();
                        AccuseService accuseService = ServiceLocator.create(AccuseService.class);
                        if (accuseService != null) {
                            accuseService.openAccusePage(getActivity(), itemId);
                        }
                    }
                }).attachItems(shareListener, items);
    }

    private final ShareStateListener shareListener = new ShareStateListener() {
        @Override
        public void onPanelVisibilityChanged(boolean visible) {
        }

        @Override
        public void onItemSelected(ShareItem shareItem) {
            // Choosing any share target calls clearItem for this page's item id.
            FeedActions.INSTANCE.clearItem(itemId);
        }

        @Override
        public void onItemStateChanged(ShareItem shareItem, boolean enabled, int operation) {
        }
    };

    private void loadLoginUser() {
        UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);
        // Asks the user centre for the signed-in user; the first ask fetches it.
        loginUser = userCenterService != null && userCenterService.isLogin() ? userCenterService.getCurrentUser() : null;
    }

    /**
     * Closes the page: a page in a feed screen leaves it, a page in its own activity finishes it.
     */
    protected boolean attachActivity(@Nullable FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof DetailActivity) {
            activity.finish();
            return true;
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // commitAllowingStateLoss lets the removal happen even after the host has saved its
            // state, where commit would throw.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // Returns true even without a fragment manager, so callers treat the page as handled.
        return true;
    }

    @Override
    public boolean acceptActivity(FragmentActivity activity) {
        // Accepting an activity also closes this page through attachActivity.
        return attachActivity(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        // A plain Activity is passed as null, so attachActivity returns false and nothing closes.
        attachActivity(activity instanceof FragmentActivity ? (FragmentActivity) activity : null);
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public FeedItem getCurrentFeedItem() {
        return feedItem;
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * The comment to keep on top of the comment list: the one the page was opened from.
     */
    public long getCellType() {
        // -1 when the page was not opened with a comment id.
        return inputParams.getLong("detail_comment_id", -1);
    }

    public long getCommentId2() {
        return inputParams.getLong("detail_comment_id", -1);
    }

    public boolean isFromComment() {
        return inputParams.getBoolean("detail_from_comment", false);
    }

    public DetailBottomBar getDetailBottomView() {
        return detailBottomView;
    }

    public DetailTitleBar getDetailTitleView() {
        return detailTitleView;
    }

    public TextView getDetailEmptyText() {
        return detailEmptyText;
    }

    public void setDetailEmptyText(TextView detailEmptyText) {
        this.detailEmptyText = detailEmptyText;
    }

    @Nullable
    public FullscreenController getDetailHelper() {
        return detailHelper;
    }

    /**
     * The status bar shows now.
     */
    public boolean isLayoutVisible() {
        Activity activity = getActivity();
        // The same flag test as defaultVisible, but read now; false when there is no activity.
        return activity != null && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * The status bar showed when the page opened.
     */
    public boolean isDefaultVisible() {
        return defaultVisible;
    }

    public boolean isMobileNetwork() {
        // True only for a connection that is up and is not Wi-Fi; offline gives false.
        return NetworkUtils.isNetworkAvailable(getContext()) && !NetworkUtils.isWifi(getContext());
    }

    public boolean isDetailUnavailable() {
        return detailUnavailable;
    }

    @Nullable
    public UserInfo getLoginUser() {
        // Tries again when no user was found, so a later login is picked up on demand.
        if (loginUser == null) {
            loadLoginUser();
        }
        return loginUser;
    }

    public void setCallBack(OnIdListener callBack) {
        this.callBack = callBack;
    }

    public void setTopBarAlpha(int alpha) {
        if (detailTitleView != null) {
            detailTitleView.setTopBarAlpha(alpha);
        }
    }

    public void setBottomBarAlpha(int alpha) {
        if (detailBottomView != null) {
            detailBottomView.setBottomBarAlpha(alpha);
        }
    }

    public void setBottomDividerColor(int colorId) {
        if (detailBottomView != null) {
            detailBottomView.setBottomDividerColor(colorId);
        }
    }
}
