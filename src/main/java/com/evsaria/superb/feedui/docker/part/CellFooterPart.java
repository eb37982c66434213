/*
 * Drives the footer row of a feed cell: the like, comment and share counts, the handlers behind
 * them, and the fading of the footer as the cell's state changes. bind stores the cell and item
 * and fills the counts from the item's stats, or from a fresh ItemStats when there are none. It
 * then installs listeners that open the comment page, toggle likes through FeedCellActions, and
 * open a share panel whose option actions favorite or unfavorite, save the video or copy the link.
 * Controllers are fetched from the ControllerContext at click time, and sibling parts are reached
 * through the ControllerRegistry, where the constructor registers this part as the
 * ExposureListener. onCellChanged and refreshCounts act only when the incoming cell id matches the
 * bound cell, while onExpose bumps the shown share count and asks the repository to refresh.
 */
package com.evsaria.superb.feedui.docker.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.socialbase.permission.PermissionChecker;
import com.ss.android.socialbase.permission.PermissionRequester;
import com.ss.android.socialbase.permission.callback.PermissionCallback;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.OptionAction;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.animation.ItemCollapseAnimator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.ControllerRegistry;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.ExposureListener;
import com.evsaria.superb.feedui.docker.part.callback.VisibilityListener;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.feedui.repo.FeedRepository;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.util.InteractionCountFormatter;
import com.evsaria.superb.feedui.util.LoginUtils;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellActions;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBlocking;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.save.VideoSaver;

/**
 * Docker：Item Footer
 */
public class CellFooterPart implements FeedCellObserver, ExposureListener {

    private static final String TAG = CellFooterPart.class.getSimpleName();

    /**
     * The whole cell view; the dismiss animation collapses it and stores itself on it as a tag.
     */
    private final View rootView;
    private final View likeContainer;
    private final LottieAnimationView likeIcon;
    private final TextView likeCountView, commentView, shareView;
    private final ViewGroup footerLayout;

    /**
     * Built from the root view's context; turns raw counts into display text for all three
     * counters.
     */
    private final InteractionCountFormatter countFormatter;

    /**
     * Created on the first dismiss and reused; each run adds a listener that removes itself when
     * the animation ends.
     */
    private ItemCollapseAnimator dismissAnim;

    /**
     * Set together with cellItem by bind and cleared with it when bind gets a null item;
     * onCellChanged and refreshCounts compare ids against it, and every click handler reads its id
     * at click time.
     */
    private AbsFeedCell cell;
    private FeedItem cellItem;
    /**
     * May be null; every lookup through it checks for null first.
     */
    private ControllerRegistry partProvider;

    /**
     * Child views are looked up once and cast without checks, so the layout must hold these ids
     * with matching view types; registering as ExposureListener makes this part reachable to
     * whatever asks the registry for that interface.
     */
    public CellFooterPart(final View rootView,
                          ControllerRegistry partProvider) {
        likeContainer = rootView.findViewById(R.id.feedui_ll_cell_part_footer_like);
        likeIcon = (LottieAnimationView) likeContainer.findViewById(R.id.feedui_iv_cell_part_footer_like_image);
        // The Strong cache strategy keeps the parsed animation in Lottie's cache, so each footer
        // created afterwards reuses it instead of parsing the JSON again.
        likeIcon.setAnimation("anim_cell_digg.json", LottieAnimationView.CacheStrategy.Strong);
        likeCountView = (TextView) likeContainer.findViewById(R.id.feedui_tv_cell_part_footer_like_count);
        commentView = (TextView) rootView.findViewById(R.id.feedui_tv_cell_part_footer_comment);
        shareView = (TextView) rootView.findViewById(R.id.feedui_ll_cell_part_footer_share);
        footerLayout = (ViewGroup) rootView.findViewById(R.id.feedui_rl_cell_part_footer);
        countFormatter = new InteractionCountFormatter(rootView.getContext());

        this.rootView = rootView;
        this.partProvider = partProvider;
        if (this.partProvider != null) {
            this.partProvider.registerController(ExposureListener.class, this);
        }
    }

    /**
     * Returns the VisibleRectProvider a sibling part registered, or null when there is no registry
     * or no such provider; every caller checks for null.
     */
    VisibleRectProvider getPartHost() {
        return partProvider != null ? partProvider.getController(VisibleRectProvider.class) : null;
    }

    public void bind(final ControllerContext context, final FeedItem item, final AbsFeedCell cell) {
        // A null item resets the footer to zero counts, an unliked icon, no click handlers and a
        // fully opaque visible footer, so a recycled view keeps nothing from its previous cell;
        // the cell argument is ignored here and the stored cell becomes null.
        if (item == null) {
            this.cell = null;
            cellItem = null;
            likeCountView.setText(countFormatter.formatLikeCount(0));
            commentView.setText(countFormatter.formatCommentCount(0));
            shareView.setText(countFormatter.formatShareCount(0));

            setLikeState(false, false);

            likeContainer.setOnClickListener(null);
            commentView.setOnClickListener(null);
            shareView.setOnClickListener(null);
            footerLayout.setOnClickListener(null);

            footerLayout.animate().cancel();
            footerLayout.setAlpha(1.f);
            footerLayout.setVisibility(View.VISIBLE);
            return;
        }

        this.cell = cell;
        cellItem = item;
        // Applies the feed state without animation: states 0 and 2 show the footer, any other
        // hides it.
        updateFooterVisibility(item.getFeedState());

        // This stats object is captured by the like and share listeners below, which compute their
        // displayed numbers from it rather than re-reading the item.
        final FeedItem.ItemStats stats;
        if (item.getStats() != null) {
            stats = item.getStats();
        } else {
            stats = new FeedItem.ItemStats();
        }

        // A tap on the footer body opens the comment page with click area "content".
        footerLayout.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onThrottledClick(View v) {
                // Reads the stored cell rather than the bound argument, so a cell replaced through
                // onCellChanged is used; ids of zero or below open nothing.
                if (CellFooterPart.this.cell.getCellId() <= 0) {
                    return;
                }

                final VisibleRectProvider rectProvider = getPartHost();
                DetailBundleBuilder builder = DetailBundleBuilder.obtain();
                builder.setClickArea("content");
                // For video items onAttach is called before the visible rect is read and handed to
                // the builder.
                if (item instanceof VideoFeedItem && rectProvider != null) {
                    rectProvider.onAttach();
                    builder.setVideoRect(rectProvider.getVisibleRect());
                }

                // The shared player is released for this activity unless this item is a video
                // whose model is currently bound to it.
                if (!isVideoItem(item)) {
                    VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                }
                if (rectProvider != null) {
                    rectProvider.onPause();
                }
                FeedRouter.openComments(context, CellFooterPart.this.cell.getCellId(), builder);
            }
        });

        likeCountView.setText(countFormatter.formatLikeCount(stats.getLikeCount()));
        commentView.setText(countFormatter.formatCommentCount(stats.getCommentCount()));
        shareView.setText(countFormatter.formatShareCount(stats.getShareCount()));

        // Sets the initial like state without animation; a missing relation counts as not liked.
        setLikeState(item.getItemRelation() != null && item.getItemRelation().isLiked(), false);
        likeContainer.setOnClickListener(new FeedCellClickListener(cell, 500) {
            @Override
            public void onThrottledClick(View v) {
                boolean shouldLike = true;
                FeedCellActions actions = context.getController(FeedCellActions.class);
                // Without FeedCellActions the tap does nothing at all, not even the icon change.
                if (actions == null) {
                    return;
                }

                // The liked flag is read from the item at click time while the count comes from
                // the stats captured at bind; neither is modified here. Example: 10 likes, not
                // liked: the icon animates, the count shows 11, and setCellLiked(id, true) is
                // called; if liked, it shows 9 and passes false.
                final boolean isLiked = item.getItemRelation().isLiked();
                final long likeCount = stats.getLikeCount();
                setLikeState(!isLiked, true);
                if (isLiked) {
                    likeCountView.setText(countFormatter.formatLikeCount(likeCount - 1));
                    actions.setCellLiked(CellFooterPart.this.cell.getCellId(), false);
                } else {
                    likeCountView.setText(countFormatter.formatLikeCount(likeCount + 1));
                    actions.setCellLiked(CellFooterPart.this.cell.getCellId(), true);
                    // Only a new like notifies the sibling VisibilityListener through onShow.
                    if (partProvider != null) {
                        VisibilityListener visibilityListener = partProvider.getController(VisibilityListener.class);
                        if (visibilityListener != null) {
                            visibilityListener.onShow();
                        }
                    }
                }
                FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                if (presenter != null) {
                    // The presenter receives the new state, the inverse of the state read at the
                    // start of the tap.
                    shouldLike = !isLiked;
                    presenter.sendCellEventWithToggle(item.getRequestId(), item.getItemId(), shouldLike);
                }
            }
        });

        // Same flow as the footer tap, but the page is opened with click area "comment_icon" and
        // marked as coming from the comment button.
        commentView.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onThrottledClick(View v) {
                if (CellFooterPart.this.cell.getCellId() <= 0) {
                    return;
                }

                DetailBundleBuilder builder = DetailBundleBuilder.obtain();
                builder.setClickArea("comment_icon");
                builder.setFromComment(true);
                final VisibleRectProvider rectProvider = getPartHost();

                if (item instanceof VideoFeedItem && rectProvider != null) {
                    rectProvider.onAttach();
                    builder.setVideoRect(rectProvider.getVisibleRect());
                }

                if (!isVideoItem(item)) {
                    VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                }
                if (rectProvider != null) {
                    rectProvider.onPause();
                }
                FeedRouter.openComments(context, CellFooterPart.this.cell.getCellId(), builder);
            }
        });

        shareView.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onThrottledClick(final View v) {
                // The share service and the presenter are fetched at tap time; without the
                // service, or without share targets for this item type, nothing opens.
                final IBaseShareService shareService = ServiceLocator.getInstance().getService(IBaseShareService.class);
                final FeedCellPresenter feedCellPresenter = context.getController(FeedCellPresenter.class);
                if (shareService == null) {
                    return;
                }
                // Login state is read once when the panel opens, and the favorite option uses that
                // value.
                boolean isUserLogin = LoginUtils.isLoggedIn();
                ShareItem[] shareTargets = buildShareTargets(context, item);
                if (shareTargets == null) {
                    return;
                }
                // The panel gets the option actions from buildActionTypes, a handler for them, and
                // the share targets with a listener for channel selection.
                shareService.createOptionBuilder(context.getActivity())
                        .setOptionActions(buildActionTypes(item))
                        .addOptionHandler(new OptionAction.ActionHandler() {
                            @Override
                            public void onActionSelected(OptionAction.ActionCallback actionCallback, OptionAction.OptionActionType type) {
                                // Every option, copying the link included, is ignored when no
                                // FeedCellBlocking controller is present.
                                final FeedCellBlocking feed = context.getController(FeedCellBlocking.class);
                                if (feed == null) {
                                    return;
                                }
                                // ACTION_COLLECTED is offered when the item is already favorited,
                                // so choosing it removes the favorite.
                                if (type == OptionAction.OptionActionType.ACTION_COLLECTED) {
                                    //取消收藏
                                    if (!NetworkUtils.isNetworkAvailable(context)) {
                                        ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                                        return;
                                    }
                                    actionCallback.onCancel();
                                    ToastUtils.showResourceDefault(context, R.string.feed_share_collect_cancel_success);
                                    item.getItemRelation().setFavorited(false);
                                    // With a pending block, the cell collapses first and is
                                    // unblocked when the animation ends; otherwise it is unblocked
                                    // at once.
                                    if (feed.hasPendingBlock()) {
                                        playDismissAnim(feed, CellFooterPart.this.cell.getCellId());
                                    } else {
                                        feed.setCellBlocked(CellFooterPart.this.cell.getCellId(), false);
                                    }
                                    if (feedCellPresenter != null) {
                                        feedCellPresenter.sendClickEventWithToggle(item.getRequestId(), item.getItemId(), false);
                                    }
                                } else if (type == OptionAction.OptionActionType.ACTION_UNCOLLECT) {
                                    //收藏
                                    if (!isUserLogin) {
                                        // Logged-out users are sent to login with the presenter's
                                        // extras, when there is a presenter, and the label
                                        // "favorite"; the favorite flag is left unchanged.
                                        LoginUtils.checkLoginOrRedirect(context, feedCellPresenter != null ? feedCellPresenter.getExtras() : null, "favorite");
                                        return;
                                    }
                                    if (!NetworkUtils.isNetworkAvailable(context)) {
                                        ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                                        return;
                                    }
                                    actionCallback.onConfirm();
                                    ToastUtils.showResourceDefault(context, R.string.feed_share_collect_success);
                                    item.getItemRelation().setFavorited(true);
                                    feed.setCellBlocked(CellFooterPart.this.cell.getCellId(), true);
                                    // Re-fetches the presenter at this point, shadowing the one
                                    // captured when the panel opened.
                                    FeedCellPresenter feedCellPresenter = context.getController(FeedCellPresenter.class);
                                    if (feedCellPresenter != null) {
                                        feedCellPresenter.sendClickEventWithToggle(item.getRequestId(), item.getItemId(), true);
                                    }
                                }else if(type == OptionAction.OptionActionType.ACTION_SAVE){
                                    //保存视频
                                    final VideoModel videoModel = VideoSizeUtils.getVideoModel((VideoFeedItem)item);
                                    final FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                                    // Without storage write permission the save waits for the
                                    // grant; a denial saves nothing and sends no event.
                                    if(!PermissionChecker.hasPermission(context.getActivity(),"android.permission.WRITE_EXTERNAL_STORAGE")){
                                        PermissionRequester.with(context.getActivity()).request(new PermissionCallback() {
                                            @Override
                                            public void onGranted(String... strings) {
                                                VideoSaver.saveVideo(context.getActivity(), videoModel);
                                                if (presenter != null) {
                                                    presenter.sendBlockEvent(item.getRequestId(), item.getItemId());
                                                }
                                            }

                                            @Override
                                            public void onDenied(String... strings) {

                                            }
                                        },"android.permission.WRITE_EXTERNAL_STORAGE");
                                    }else{
                                        VideoSaver.saveVideo(context.getActivity(), videoModel);
                                        if (presenter != null) {
                                            presenter.sendBlockEvent(item.getRequestId(), item.getItemId());
                                        }
                                    }
                                }else if(type == OptionAction.OptionActionType.ACTION_COPY_URL){
                                    //复制分享链接
                                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    if(cm!=null){
                                        ClipData cd = ClipData.newPlainText(null,
                                                item.getShare().getShareUrl());
                                        cm.setPrimaryClip(cd);
                                        ToastUtils.showResourceDefault(context, R.string.feed_share_copy_success);
                                        if (feedCellPresenter != null) {
                                            feedCellPresenter.sendClickEventWithLabel(item.getRequestId(), item.getItemId(), "copy_link");
                                        }
                                    }
                                }
                            }
                        }).attachItems(new ShareStateListener() {
                    @Override
                    public void onItemSelected(ShareItem shareItem) {

                    }

                    @Override
                    public void onItemStateChanged(ShareItem shareItem, final boolean selected, int position) {
                        // Only a selected state counts; the channel name is logged when the item
                        // is non-null.
                        if (selected) {
                            if(shareItem != null){
                                FeedCellPresenter feedCellPresenter = context.getController(FeedCellPresenter.class);
                                if (feedCellPresenter != null) {
                                    feedCellPresenter.sendClickEventWithLabel(item.getRequestId(), item.getItemId(),
                                            shareItem.getChannelName());
                                }
                            }

                            //分享成功后，直接更新UI
                            shareView.setText(countFormatter.formatShareCount(stats.getShareCount() + 1));
                            FeedRepository.instance.requestFeedRefresh(CellFooterPart.this.cell.getCellId());
                        }
                    }

                    @Override
                    public void onPanelVisibilityChanged(boolean visible) {
                    }
                }, shareTargets);
            }
        });
    }

    /**
     * Detaches the visible-rect provider, then collapses the root view; the one-shot listener
     * unblocks the cell only after the animation ends, so repeated dismisses do not leave
     * listeners behind.
     */
    private void playDismissAnim(final FeedCellBlocking feed, final long cellId) {
        final VisibleRectProvider rectProvider = getPartHost();
        if (rectProvider != null) {
            rectProvider.onDetach();
        }
        if (dismissAnim == null) {
            dismissAnim = new ItemCollapseAnimator(rootView);
        }
        dismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissAnim.removeListener(this);
                feed.setCellBlocked(cellId, false);
            }
        });
        rootView.setTag(R.id.feedui_tag_cell_dismiss_anim, dismissAnim);
        dismissAnim.start();
    }

    /**
     * Returns null without an item or share info. Types 1 and 3 get share items without icons,
     * type 2 gets them with icons, and any other type gets null, which makes the share tap open
     * nothing.
     */
    private ShareItem[] buildShareTargets(ControllerContext context, FeedItem item) {
        ShareItem[] shareTargets = null;
        if (item == null || item.getShare() == null) {
            return null;
        }

        switch (item.getItemType()) {
            case 1:
            case 3:
                shareTargets = ShareHelper.getShareItemsWithoutIcon(context, item.getShare());
                break;
            case 2:
                shareTargets = ShareHelper.getShareItems(context, item.getShare());
                break;
            default:
                break;
        }

        return shareTargets;
    }

    private void setLikeState(boolean liked, boolean showAnim) {
        // The text color always follows liked. The icon is left untouched only when isAnimating() is true
        // and liked is true. Otherwise it animates only for a like with showAnim set, else it
        // jumps to the end (liked) or start (unliked).
        if (!likeIcon.isAnimating() || !liked) {
            // Example: binding while a like animation is running with liked true lets it finish;
            // with liked false it is cancelled and reset to progress 0.
            if (showAnim && liked) {
                likeIcon.playAnimation();
            } else {
                likeIcon.cancelAnimation();
                likeIcon.setProgress(liked ? 1.f : 0.f);
            }
        }

        likeCountView.setTextColor(likeCountView.getResources().getColor(liked ? R.color.c1 : R.color.c3));
    }

    /**
     * True only for a VideoFeedItem whose video model the shared player currently has bound.
     */
    private boolean isVideoItem(FeedItem item) {
        if (item instanceof VideoFeedItem) {
            return VideoPlayerManager.getInstance().hasBind(VideoSizeUtils.getVideoModel((VideoFeedItem) item));
        }
        return false;
    }

    @Override
    public void onCellChanged(long requestId, long itemId, AbsFeedCell cell, int eventType) {
        // Updates for other cells are ignored; event 2 also swaps in the new cell object so later
        // taps read its id.
        if (cell == null || cell.getCellId() != CellFooterPart.this.cell.getCellId()) {
            return;
        }

        if (eventType == 2) {
            CellFooterPart.this.cell = cell;
        }

        onCellStateChanged(eventType);
    }

    /**
     * Cancels any running fade and restores full alpha before applying the state; INVISIBLE keeps
     * the footer's layout space.
     */
    private void updateFooterVisibility(int state) {
        footerLayout.animate().cancel();
        footerLayout.setAlpha(1.f);
        boolean visible = state == 0 ||
                state == 2;
        footerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * State 0 shows the footer at once, 2 fades it in, 1 fades it out, and any other value leaves
     * it alone.
     */
    private void onCellStateChanged(int state) {
        if (state == 0) {
            footerLayout.animate().cancel();
            footerLayout.setAlpha(1.f);
            footerLayout.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            animateFooter(footerLayout, true);
        } else if (state == 1) {
            animateFooter(footerLayout, false);
        }
    }

    private void animateFooter(final View view, final boolean show) {
        // Returns early when the view already has the target visibility, so repeated events do not
        // restart a fade.
        if ((show && view.getVisibility() == View.VISIBLE)
                || (!show && view.getVisibility() != View.VISIBLE)) {
            return;
        }

        view.animate().cancel();
        // A fade-out starts opaque and stays VISIBLE while it runs; the final visibility is
        // applied when the 100 ms fade ends.
        view.setAlpha(show ? 0.f : 1.f);
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A ViewPropertyAnimator keeps its listener for later animations, so it is cleared
                // here before the next fade.
                view.animate().setListener(null);
                view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }).alpha(show ? 1.f : 0.f);
    }

    /**
     * Refreshes the counts and like state without animation and without touching the click
     * handlers; it does nothing when either the item or the bound cell is missing, or when the ids
     * differ.
     */
    public void refreshCounts(AbsFeedCell refreshedCell, FeedItem item) {
        if (item == null || cell == null) {
            return;
        }

        if (refreshedCell.getCellId() != cell.getCellId()) {
            return;
        }

        final FeedItem.ItemStats stats;
        if (item.getStats() != null) {
            stats = item.getStats();
        } else {
            stats = new FeedItem.ItemStats();
        }

        likeCountView.setText(countFormatter.formatLikeCount(stats.getLikeCount()));
        commentView.setText(countFormatter.formatCommentCount(stats.getCommentCount()));
        shareView.setText(countFormatter.formatShareCount(stats.getShareCount()));
        setLikeState(item.getItemRelation() != null && item.getItemRelation().isLiked(), false);
    }

    private OptionAction.OptionActionType[] buildActionTypes(FeedItem item){
        final OptionAction.OptionActionType collectActionType;
        if(item.getItemRelation().isFavorited()){
            collectActionType = OptionAction.OptionActionType.ACTION_COLLECTED;
        }else{
            collectActionType = OptionAction.OptionActionType.ACTION_UNCOLLECT;
        }

        OptionAction.OptionActionType[] actionTypes;
        if(item.getItemType() == 2){
            VideoModel model = VideoSizeUtils.getVideoModel((VideoFeedItem)item);
            if(model == null){
                actionTypes = new OptionAction.OptionActionType[]{OptionAction.OptionActionType.ACTION_COPY_URL, collectActionType};
            }else{
                String playUrl = model.getUrlList().get(0).getUrl();
                if(playUrl.startsWith("http://") || playUrl.startsWith("https://")){
                    actionTypes = new OptionAction.OptionActionType[]{OptionAction.OptionActionType.ACTION_COPY_URL, OptionAction.OptionActionType.ACTION_SAVE, collectActionType};
                }else{
                    actionTypes = new OptionAction.OptionActionType[]{OptionAction.OptionActionType.ACTION_COPY_URL, collectActionType};
                }
            }
        }else{
            actionTypes = new OptionAction.OptionActionType[]{OptionAction.OptionActionType.ACTION_COPY_URL, collectActionType};
        }
        return actionTypes;
    }

    /**
     * Applies the same plus-one share display and refresh as a completed share, using the bound
     * item's stats; nothing happens before a bind or after a reset.
     */
    @Override
    public void onExpose() {
        if (cellItem == null) {
            return;
        }

        final FeedItem.ItemStats stats;
        if (cellItem.getStats() != null) {
            stats = cellItem.getStats();
        } else {
            stats = new FeedItem.ItemStats();
        }

        shareView.setText(countFormatter.formatShareCount(stats.getShareCount() + 1));
        FeedRepository.instance.requestFeedRefresh(CellFooterPart.this.cell.getCellId());
    }
}
