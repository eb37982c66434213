/*
 * Shows a video item's detail page: a comment list under a shared video player, with the player
 * animated in from its feed position and moved back there when the view is destroyed. onCreate
 * reads the title bar height and the comment key, then onCreateView binds views, saves the
 * player's active rect and either runs the entry animation or sets the player's offset region.
 * onActivityCreated builds a ControllerContext that registers this fragment's listeners by
 * interface type, then observes three view models for list pages, comment changes and fake
 * comments. The adapter and video presenter are created once, in setupRecyclerView, as soon as
 * both feedItem and activity exist. Scroll callbacks go to the presenter, request more comments at
 * the list end and finish the jumps started by scrollToPosition, which targetPosition,
 * pendingIndex and needScrollAdjust coordinate.
 */
package com.evsaria.android.detail.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.evsaria.android.base.model.VideoModel
import com.evsaria.android.detail.R
import com.evsaria.android.detail.action.ControllerContext
import com.evsaria.android.detail.action.CommentMenuHelper
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.action.FeedActions
import com.evsaria.android.detail.applog.DetailAppLog
import com.evsaria.android.detail.applog.VideoLogListener
import com.evsaria.android.detail.adapter.CommentListAdapter
import com.evsaria.android.detail.listener.OnCommentActionListener
import com.evsaria.android.detail.listener.OnCommentListener
import com.evsaria.android.detail.listener.OnIdListener
import com.evsaria.android.detail.listener.ViewClickListener
import com.evsaria.android.detail.helper.ViewHolderHelper
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.detail.viewmodel.CommentChangeViewModel
import com.evsaria.android.detail.viewmodel.CommentListViewModel
import com.evsaria.android.detail.viewmodel.FakeCommentViewModel
import com.evsaria.android.i_accuse.AccuseService
import com.evsaria.android.i_detail.binder.ViewHolderBinder
import com.evsaria.android.mi.feed.repo.CommentService
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.feed.repo.commentstate.CommentUiState
import com.evsaria.android.mi.feed.repo.commentstate.FakeCommentState
import com.evsaria.android.mi.publish.PublishService
import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.SettingDialogBuilder
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.widget.LongPressDialog
import com.evsaria.android.uikit.widget.ThrottledClickListener
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.DeviceScreenUtils
import com.evsaria.android.utils.bundle.StopWatch
import com.evsaria.common.utility.NetworkUtils
import com.evsaria.common.utility.collection.CollectionUtils
import com.evsaria.ies.servicemanager.ServiceLocator
import com.evsaria.ies.uikit.utils.StatusBarUtils
import com.evsaria.superb.video.PlayStateHelper
import com.evsaria.superb.video.VideoSizeUtils
import com.evsaria.superb.video.view2.VideoEventReporter
import com.evsaria.superb.video.view2.VideoHost
import com.evsaria.superb.video.view2.VideoMarker
import com.evsaria.superb.video.view2.VideoPanel
import com.evsaria.superb.video.view2.VideoPlayListener
import com.evsaria.superb.video.view2.VisibleVideo
import com.evsaria.superb.video.view2.VideoViewProvider
import com.evsaria.superb.video.playback.VideoPlayerManager
import com.evsaria.superb.video.presenter.DetailVideoPresenter
import com.evsaria.superb.video.ui.ProgressControllerListener
import com.evsaria.superb.video.ui.VideoControllerView2
import com.ss.android.i_videoplay.config.PlayerOption
import com.ss.android.i_videoplay.service.PlayerEnvCallback

/**
 * The fragment is its own VideoPanel, registered under that type in the ControllerContext, so
 * player progress and control callbacks drive the title bar, bottom bar and fullscreen state.
 */
class DetailContentFragment : BaseDetailFragment(), VideoPlayListener, VideoPanel {

    /**
     * Started in resetRecyclerState, refreshCommentState and reportScrollLog; stopped on onStop
     * and on comment clicks (logged as page duration) and when only item 0 is visible (logged as
     * first-comment duration).
     */
    private val durationHelper by lazy { StopWatch() }

    /**
     * Restarted on every refreshCommentState and stopped only in reportPause, and only when the
     * adapter holds more than two items.
     */
    private val mPageLogDuration by lazy { StopWatch() }

    /**
     * The video's rect in the feed, read from the nested "detail_input_params" bundle; when it is
     * null both the entry animation and the exit repositioning are skipped.
     */
    private val mFeedVideoRect: Rect? by lazy { arguments?.getBundle("detail_input_params")?.getParcelable<Rect>("feed_video_rect") }

    private val mLayoutManager by lazy { LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) }

    /**
     * Physical screen width from system resources, used as the target width when the video is
     * scaled to cover the screen.
     */
    private val mTotalWidth by lazy { Resources.getSystem().displayMetrics.widthPixels }

    /**
     * A single controller instance, returned by videoContextListener.getPlayerService and passed
     * to setUpEnv on every resume.
     */
    private val mVideoController: PlayerEnvCallback by lazy { ProgressControllerListener(VideoControllerView2(activity) as VideoMarker) }

    private val mSurfaceViewOption by lazy { PlayerOption.Builder().build() }

    /**
     * Time of the latest loadComments call; reportRefreshTime measures from it when a result
     * arrives.
     */
    private var lastRefreshTime = System.currentTimeMillis()
    /**
     * Set by scrollToPosition when the target lies past the last visible item; the next onScrolled
     * clears it and aligns the target under the title bar.
     */
    private var needScrollAdjust = false
    /**
     * Copy of the player's active rect taken at view creation, the baseline for vertical offsets
     * on entry and exit.
     */
    private var savedVideoRect: Rect? = null
    private lateinit var detailContext: ControllerContext
    /**
     * Each getter reads the fragment's field at call time, so the presenter sees later changes to
     * videoRectPending, videoOffsetRect or the adapter's player without being re-registered.
     */
    private val presenterCallback: DetailVideoPresenter.Callback = object : DetailVideoPresenter.Callback {
        override fun isRectPending(): Boolean {
            return videoRectPending
        }

        override fun isAttached(): Boolean {
            return isActivityAttached
        }

        override fun getOffsetRect(): Rect {
            return videoOffsetRect
        }

        override fun getVisibleVideo(): VisibleVideo? {
            return mDetailAdapter.getVideoPlayer()
        }

        override fun isVideoVisible(): Boolean {
            // Visible only when the item view is attached, has some visible area on screen, and
            // that area ends below the title bar; e.g. with titleBarHeight 120, a visible frame
            // whose bottom is 100 counts as hidden.
            val player = getVisibleVideo()
            val container = player?.itemView
            var visible = false
            if (container != null) {
                val frame = Rect()
                visible = container.getGlobalVisibleRect(frame)
                if (visible && frame.bottom < titleBarHeight) {
                    visible = false
                }
                if (!container.isAttachedToWindow) {
                    visible = false
                }
            }
            return visible
        }

    }

    /**
     * Opens the publish chooser for this item as a top-level comment, with reply id 0.
     */
    private val inputCommentClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            openPublishPage(1, itemId, 0L)
        }
    }

    // Jumps to the comment section, or back to the position viewed before the jump
    private val bottomCommentClickListener = object : ThrottledClickListener() {
        // pendingIndex holds the position to return to. E.g. when scrolled so item 5 is first, a
        // tap goes to 0 and remembers 5; the next tap at the top takes the last branch, goes to 5
        // and stores 0. At the top with nothing remembered, the target 0 becomes 1, the first
        // comment.
        override fun onThrottledClick(v: View) {
            // With no comments there is nothing to jump to, so the tap is passed on to the input
            // field and the publish chooser opens.
            if (comments.isEmpty()) {
                detailBottomView.mInputCommentTv.performClick()
            } else {
                val firstPosition = mLayoutManager.findFirstVisibleItemPosition()
                if (firstPosition > 0) {
                    scrollToPosition(0)
                    pendingIndex = firstPosition
                } else if (targetPosition > 0) {
                    pendingIndex = targetPosition
                    scrollToPosition(0)
                } else {
                    if (pendingIndex == 0) {
                        pendingIndex = 1
                    }
                    scrollToPosition(pendingIndex)
                    pendingIndex = firstPosition
                }
            }
        }
    }

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        // Forwards the state change to the presenter first, so video handling does not depend on
        // whether a load is triggered.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            videoPresenter?.onScrollStateChanged(recyclerView, newState)
            // More comments are requested only when scrolling has stopped with the last adapter
            // item visible, when the cursor is absent or reports isTop, and when no request is
            // already running.
            if (recyclerView != null && isAtListEnd(newState, recyclerView)) {
                val cursor = commentFilter
                if (cursor == null || cursor.isTop) {
                    if (!commentsLoaded) {
                        // commentsLoaded is set before the request so further list-end stops do
                        // nothing until the observer clears it on the next result.
                        FooterHelper.refreshItemAt(1, mDetailAdapter)
                        commentsLoaded = true
                        commentListViewModel.loadComments(commentServiceKey, cellType)
                        lastRefreshTime = System.currentTimeMillis()
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            videoPresenter?.onScrolled(recyclerView, dx, dy)
            // Any scroll closes the long-press popup, which would otherwise stay over a row that
            // has moved.
            mPopupWindow?.dismiss()
            // Second step of a far jump: once scrollToPosition has brought the target into view,
            // it is scrolled so its top sits just below the title bar. E.g. target 8 with item 6
            // first visible is child 2; if its top is 300 and the bar is 120, the list scrolls by
            // 180.
            if (needScrollAdjust) {
                needScrollAdjust = false
                val index = targetPosition - mLayoutManager.findFirstVisibleItemPosition()
                if (index >= 0 && index < mRecyclerView.childCount) {
                    val top = mRecyclerView.getChildAt(index).top
                    mRecyclerView.scrollBy(0, top - resources.getDimensionPixelSize(R.dimen.detail_title_bar_height))
                }
            }
        }
    }

    /**
     * Registered as ViewClickListener in the context; a click reloads the comment list for the
     * same key and restarts the refresh timer.
     */
    private val detailCommentListener = object : ViewClickListener() {
        override fun onViewClick(v: View?) {
            commentListViewModel.loadComments(commentServiceKey, cellType)
            lastRefreshTime = System.currentTimeMillis()
        }
    }

    /**
     * Registered as ViewHolderBinder; each bound comment holder is given a menu dialog carrying
     * the accuse handler and the delete handler below.
     */
    private val detailAdapterListener = object : ViewHolderBinder {
        override fun bindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val activity = activity
            if (activity != null && holder is CommentViewHolder2) {
                CommentMenuHelper.createMenuDialog(activity, holder, loginUser, detailAdapterCallback, commentDeleteListener)
            }
        }
    }

    /**
     * Opens the comment dialog for the tapped comment; detailVideoCallback refreshes logging state
     * and resumes the video when that dialog is dismissed.
     */
    private val commentItemListener = object : OnCommentActionListener {
        override fun onCommentAction(comment: Comment) {
            activity?.let {
                DetailRouter.openCommentDialogForComment(it, comment, detailVideoCallback)
            }
        }
    }

    /**
     * Opens the accuse dialog for the chosen id under this item; if the service locator returns no
     * AccuseService, nothing happens.
     */
    private val detailAdapterCallback = object : OnIdListener {
        override fun onIdSelected(selectId: Long) {
            val accuseService = ServiceLocator.create<AccuseService>(AccuseService::class.java)
            accuseService?.openAccuseDialogWithParent(
                    activity, itemId, selectId)
        }
    }

    private val commentDeleteListener = object : OnCommentListener {
        override fun onComment(comment: Comment) {
            val activity = activity
            if (activity != null) {
                // Asks for confirmation first; with no network, confirming only shows a toast.
                SettingDialogBuilder(activity).setMessageRes(R.string.delete_my_comment_content)
                        .setPositiveListener(View.OnClickListener {
                            if (!NetworkUtils.isNetworkAvailable(detailContext)) {
                                ToastUtils.showResourceDefault(detailContext, R.string.error_poor_network_condition)
                            } else {
                                // The non-cancelable loading dialog is kept in deleteDialog so the
                                // position-4 branch of observeCommentChanges can show the outcome
                                // and dismiss it.
                                deleteDialog = LoadingDialog(detailContext)
                                deleteDialog?.setCancelable(false)
                                deleteDialog?.showLoading(detailContext.getString(R.string.delete_progress))
                                dispatchCommentAction(comment)
                            }
                        }).setContentBackground(R.drawable.profile_setting_dialog_top_bg).create().show()
            }
        }
    }

    /**
     * On a comment click, visibility logs and page duration are flushed and the video is paused;
     * detailVideoCallback resumes it when the comment dialog closes.
     */
    private val detailAdapterClickCallback = object : CommentListAdapter.CommentClickCallback {
        override fun onCommentClicked() {
            reportPause()
            DetailAppLog.logPageDuration(durationHelper.stop())
            videoPresenter?.pause()
        }
    }

    /**
     * Set to true only by attachActivity for a VideoViewProvider host and reset to false in
     * onCreateView; the presenter reads it through isAttached.
     */
    private var isActivityAttached: Boolean = false
    private var titleMask: View? = null
    private var mPopupWindow: LongPressDialog? = null
    private var videoPresenter: DetailVideoPresenter? = null
    private var commentFilter: CommentMeta? = null
    /**
     * False while the entry animation runs; true once it ends or is cancelled, or right away when
     * no animation is used.
     */
    private var videoRectPending = false
    private var deleteDialog: LoadingDialog? = null

    /**
     * Resolved once when the fragment is constructed; calls through either service are skipped
     * when it is null.
     */
    private val feedRepository: CommentService? = ServiceLocator.create(CommentService::class.java)
    private val commentKeyService: FeedRepoService? = ServiceLocator.create(FeedRepoService::class.java)
    private var currentAnimator: AnimatorSet? = null
    private lateinit var commentListViewModel: CommentListViewModel
    private lateinit var mDetailAdapter: CommentListAdapter
    private lateinit var commentChangeViewModel: CommentChangeViewModel
    private lateinit var fakeCommentViewModel: FakeCommentViewModel
    private var emptyNativeLayout: View? = null
    private var noWebLayout: View? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mDetailNativeRootLayout: RelativeLayout
    /**
     * Position the bottom comment button returns to on its next tap.
     */
    private var pendingIndex = 0
    /**
     * Footer index recorded after each list result; the fake-comment observer checks it for 4.
     */
    private var lastPosition = 0
    private lateinit var commentServiceKey: String
    /**
     * Makes the jump to the first comment happen at most once per fragment instance.
     */
    private var hasAutoScrolled = false
    private var titleBarHeight = 0
    /**
     * Last index passed to scrollToPosition, read by onScrolled and the bottom comment button.
     */
    private var targetPosition = 0
    private var videoOffsetRect = Rect(0, 0, 0, 0)
    /**
     * Replaced with the adapter's returned list after each add, and removeCommentFromList edits it
     * to find the deleted row's position.
     */
    private var comments = mutableListOf<Comment>()
    /**
     * True while a comment request is running; cleared by every result the list observer receives.
     */
    private var commentsLoaded = false
    private var pendingScrollRestore = false
    /**
     * Called when the comment dialog closes; it restarts the logging timers and resumes the video.
     */
    private val detailVideoCallback = object : CommentDialogFragment.CommentDismissListener {
        override fun onDismiss() {
            refreshCommentState()
            videoPresenter?.resume()
        }
    }
    /**
     * Hosts other than DetailActivity get this wrapper, which gives the activity's container but
     * this fragment's own player controller.
     */
    private val videoContextListener = object : VideoHost {
        override fun getContainer(): FrameLayout {
            return (activity as VideoHost).container
        }

        override fun getPlayerService(): PlayerEnvCallback {
            return mVideoController
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored as a whole number of pixels; scrollToPosition and isVideoVisible compare
        // positions against it.
        titleBarHeight = resources.getDimension(R.dimen.detail_title_bar_height).toInt()
        // The key must be set here, before the view models are observed, because their factories
        // take it.
        commentKeyService?.let {
            commentServiceKey = it.getShareSchema(itemId)
        }
    }

    /**
     * bindViews must run first because later steps use the bound root and recycler, and
     * saveVideoRect must come before animateVideoEnter, which offsets from the saved rect.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mDetailView = inflater.inflate(R.layout.detail_content_fragment_layout, null)
        bindViews(mDetailView)
        saveVideoRect()
        isActivityAttached = false
        val activity = activity
        if (activity is VideoViewProvider) {
            animateVideoEnter(mDetailView, activity)
        } else {
            videoRectPending = true
            updateVideoOffset(videoModel)
        }
        // On the first creation the presenter does not exist yet and this call does nothing; on a
        // recreated view it turns the presenter back on after onDestroyView turned it off.
        videoPresenter?.setActive(true)
        return mDetailView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The context is built first, because the adapter and the delete dialog depend on
        // detailContext.
        initDetailContext()
        initViewModels()
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        detailBottomView.setInputCommentOnClickListener(inputCommentClickListener)
        detailBottomView.setBottomCommentListener(bottomCommentClickListener)
    }

    /**
     * Moves the player container from its feed rect to full width while the page root moves the
     * opposite way, so the video appears to grow in place. The video size is scaled to cover the
     * screen width and the visible height, and the start scales are the feed rect's share of that
     * size. E.g. a 1000×560 feed rect with a 1080×608 cover size starts at about 0.93×0.92. All
     * parts run together over 500 ms with strong deceleration.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateVideoEnter(rootView: View, activityVideoAnim: VideoViewProvider) {
        val feedVideoRect = mFeedVideoRect
        if (feedVideoRect != null) {
            val videoModel = this.videoModel

            if (videoModel != null) {
                // During the animation the active region is empty and isRectPending reports false;
                // both are restored in restoreAfterAnimation.
                VideoPlayerManager.getInstance().setActiveRegion(Rect(0, 0, 0, 0))
                videoRectPending = false
                var height = DeviceScreenUtils.getVisibleBottom(activity)
                // When the layout is hidden on a notched screen, the height available to the video
                // excludes the top inset.
                if (!isLayoutVisible) {
                    if (DeviceScreenUtils.hasNotch(rootView.context)) {
                        height -= DeviceScreenUtils.getVisibleTop(activity)
                    }
                }
                val container = VideoPlayerManager.getInstance().containerView
                if (container != null) {
                    // Position syncing is turned off for the animation and turned back on, with an
                    // explicit syncPosition, once it ends.
                    VideoPlayerManager.getInstance().setPinnedView(null)
                    VideoPlayerManager.getInstance().enableSyncPosition(false)

                    val processed = VideoSizeUtils.scaleToCover(
                                intArrayOf(videoModel.width, videoModel.height),
                                intArrayOf(mTotalWidth, height)
                            )

                    // The container height is capped at the available height, while the video
                    // keeps its full cover size.
                    VideoPlayerManager.getInstance().adjustVideoSize(processed[0], processed[1], mTotalWidth, if (processed[1] > height) height else processed[1])
                    VideoPlayerManager.getInstance().updateSurfaceViewOption(PlayerOption.Builder().build())
                    val width = processed[0]
                    val containerHeight = processed[1]
                    // Vertical shift from the feed position to the detail slot: minus the feed
                    // top, plus the status bar, plus the title bar for landscape video, plus the
                    // saved rect top. E.g. feed top 600 and status bar 60 give -540 before the
                    // other terms.
                    var offsetY = 0.0f - feedVideoRect.top + StatusBarUtils.getStatusBarHeight(context)
                    if (VideoSizeUtils.isLandscape(videoModel)) {
                        offsetY += titleBarHeight
                    }
                    val videoRect = savedVideoRect
                    if (videoRect != null) {
                        offsetY += videoRect.top
                    }

                    val set = AnimatorSet()
                    val videoXa = ObjectAnimator.ofFloat(container, View.TRANSLATION_X, 0.0f, 0.0f - feedVideoRect.left)
                    val videoYa = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0.0f, offsetY)
                    val videoWa: ObjectAnimator = ObjectAnimator.ofFloat(container, View.SCALE_X, feedVideoRect.width().toFloat() / width, 1.0f)
                    val videoHa: ObjectAnimator = ObjectAnimator.ofFloat(container, View.SCALE_Y, feedVideoRect.height().toFloat() / containerHeight, 1.0f)

                    // Scaling about the top-left corner keeps the scaled view's corner on the
                    // animated translation, so the feed rect's position is matched exactly.
                    container.pivotX = 0.0f
                    container.pivotY = 0.0f

                    val builder = set.play(videoXa).with(videoYa).with(videoWa).with(videoHa)
                    // The root view runs the opposite movement, starting at the feed rect's
                    // position and ending at rest.
                    val xa = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_X, feedVideoRect.left.toFloat(), 0.0f)

                    val ya = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, -offsetY, 0.0f)
                    val wa = ObjectAnimator.ofFloat(rootView, View.SCALE_X, feedVideoRect.width().toFloat() / width, 1.0f)
                    val ha = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, feedVideoRect.height().toFloat() / containerHeight, 1.0f)
                    rootView.pivotX = 0.0f
                    rootView.pivotY = 0.0f
                    builder.with(xa).with(ya).with(wa).with(ha)

                    // When the layout is visible, the page goes fullscreen and the activity's
                    // video view slides up from the status bar height to 0 while the status bar is
                    // made transparent.
                    val ta =
                        if (isLayoutVisible) {
                            detailHelper?.setFullscreen(true)
                            activityVideoAnim.view?.let {
                                ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, StatusBarUtils.getStatusBarHeight(context).toFloat(), 0.0f)
                            }
                        } else {
                            null
                        }

                    if (ta != null) {
                        builder.with(ta)
                        detailHelper?.setStatusBarColor(Color.TRANSPARENT)
                    }

                    set.duration = 500L
                    set.interpolator = DecelerateInterpolator(3.0f)
                    // End and cancel run the same reset, so an animation cancelled by
                    // showEmptyState, scheduleAutoScroll or onDestroyView still leaves every view
                    // untransformed and the presenter notified.
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            restoreAfterAnimation()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            restoreAfterAnimation()
                        }

                        private fun restoreAfterAnimation() {
                            videoRectPending = true
                            container.scaleX = 1.0f
                            container.scaleY = 1.0f
                            container.translationX = 0.0f
                            container.translationY = 0.0f
                            rootView.translationY = 0.0f
                            rootView.translationX = 0.0f
                            rootView.scaleX = 1.0f
                            rootView.scaleY = 1.0f
                            activityVideoAnim.view.translationY = 0.0f
                            VideoPlayerManager.getInstance().enableSyncPosition(true)
                            VideoPlayerManager.getInstance().syncPosition()
                            videoPresenter?.onEnterFinished()
                        }
                    })
                    // Kept so later steps can cancel the animation while it is running.
                    currentAnimator = set
                    set.start()
                }
            }
        }
    }

    /**
     * Looked up again on each read from the item_id argument; returns null when there are no
     * arguments, no feed item, or the item is not a VideoFeedItem. A missing key in existing
     * arguments reads as 0.
     */
    private val videoModel: VideoModel?
        get() {
            val itemIdl = arguments?.getLong("item_id")

            if (itemIdl != null) {
                val feedItem = FeedActions.getFeedItem(itemIdl)

                if (feedItem != null && feedItem is VideoFeedItem) {
                    val videoItem = feedItem

                    return VideoSizeUtils.getVideoModel(videoItem)
                }
            }
            return null
        }


    /**
     * Fake comments are removed through CommentService.deleteCell; the rest go through
     * FeedActions.performFirstAction with type, id and item id. The outcome comes back through
     * commentChangeViewModel.
     */
    private fun dispatchCommentAction(comment: Comment) {
        if (comment.isFake) {
            feedRepository?.deleteCell(comment.commentId)
        } else {
            FeedActions.performFirstAction(comment.commentType, comment.commentId, comment.itemId)
        }
    }

    /**
     * Called only from setupRecyclerView, so at most one presenter is created per fragment
     * instance.
     */
    private fun initVideoPresenter() {
        val activity = activity
        if (activity != null) {
            videoPresenter = DetailVideoPresenter(activity as Activity, this as LifecycleOwner, videoContextListener, presenterCallback)
            videoPresenter?.setActive(true)
        }
    }

    /**
     * Listeners are registered by interface type, and this context is what CommentListAdapter is
     * built with.
     */
    private fun initDetailContext() {
        setupNativeBackground()
        detailContext = ControllerContext(activity, this)
        detailContext.putController(VideoPanel::class.java, this)
        detailContext.putController(ViewClickListener::class.java, detailCommentListener)
        detailContext.putController(VideoEventReporter::class.java, VideoLogListener())
        detailContext.putController(ViewHolderBinder::class.java, detailAdapterListener)
        detailContext.putController(OnCommentActionListener::class.java, commentItemListener)
        detailContext.putController(CommentListAdapter.CommentClickCallback::class.java, detailAdapterClickCallback)
        // A DetailActivity host provides its own video context. Other VideoHost hosts get this
        // fragment's wrapper, which supplies this fragment's controller.
        if (activity is VideoHost) {
            if (activity !is DetailActivity) {
                detailContext.putController(VideoHost::class.java, videoContextListener)
            } else {
                detailContext.putController(VideoHost::class.java, activity as VideoHost)
            }
        }
        setupRecyclerView()
    }

    private fun setupNativeBackground() {
        // The accuse handler is also given to the base fragment through setCallBack.
        setCallBack(detailAdapterCallback)
        if (context !is DetailActivity) {
            mDetailNativeRootLayout.setBackgroundColor(activity?.resources!!.getColor(R.color.c7))
        }
    }


    /**
     * The root layout and recycler view are required, hence the non-null assertions; the empty,
     * no-web and title-mask views may be missing.
     */
    private fun bindViews(detailView: View) {
        emptyNativeLayout = detailView.findViewById(R.id.detail_empty_native_layout)
        noWebLayout = detailView.findViewById(R.id.detail_show_no_web_layout)
        mDetailNativeRootLayout = detailView.findViewById(R.id.detail_native_root_layout)!!
        detailEmptyText = detailView.findViewById(R.id.detail_empty_tv)
        mRecyclerView = detailView.findViewById(R.id.detail_comment_rv)!!
        titleMask = detailView.findViewById(R.id.detail_title_mask)
    }

    /**
     * Besides showing the empty layout, it stops any entry animation, releases the player and
     * marks this video's play state as paused.
     */
    override fun showEmptyState() {
        emptyNativeLayout?.visibility = View.VISIBLE
        noWebLayout?.visibility = View.GONE
        detailEmptyText.text = emptyStateText
        detailTitleView.visibility = View.GONE
        currentAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        VideoPlayerManager.getInstance().releaseVideo(activity)
        val videoModel = this.videoModel
        if (videoModel != null) {
            PlayStateHelper.updateState(videoModel.uri, PlayStateHelper.VideoState.STATE_PAUSE)
        }
        super.showEmptyState()
    }

    /**
     * The network check chooses the message: the no-network text when offline, otherwise the
     * deleted-item text.
     */
    private val emptyStateText: String
        get() = if (!NetworkUtils.isNetworkAvailable(context)) {
                getString(R.string.detail_no_network_text)
            } else {
                getString(R.string.my_comment_item_is_delete)
            }

    private fun initViewModels() {
        observeCommentList()
        observeCommentChanges()
        observeFakeComments()
    }

    private fun observeCommentList() {
        commentListViewModel = ViewModelProviders.of(this).get(CommentListViewModel::class.java)
        // Every result clears commentsLoaded so the next stop at the list end can request again.
        commentListViewModel.commentsLiveData.observe(this, Observer<ApiResult<CommentListState>> { result ->
            commentsLoaded = false
            if (result != null) {
                val data = result.data
                if (data != null) {
                    pendingScrollRestore = true
                    comments = mDetailAdapter.addComments(data.commentList)
                    // Footer index is 6 when the cursor reports isTop, 4 when there are no
                    // comments, otherwise 3.
                    if (data.commentCursor.isTop) {
                        mDetailAdapter.setFooterIndex(6)
                    } else if (comments.isEmpty()) {
                        mDetailAdapter.setFooterIndex(4)
                    } else {
                        mDetailAdapter.setFooterIndex(3)
                    }
                    commentFilter = data.commentCursor
                    mDetailAdapter.notifyDataSetChanged()
                    scheduleAutoScroll()
                    // When the page was opened from a comment entry and there are no comments, the
                    // input field is tapped after 300 ms so the publish chooser opens on its own.
                    if (isFromComment && CollectionUtils.isEmpty(comments)) {
                        mRecyclerView.postDelayed({ detailBottomView.mInputCommentTv.performClick() }, 300)
                    }
                } else {
                    // Without data, the footer index is chosen from the result code: 7 for the
                    // first two codes, 2 for the next, 4 or 3 depending on whether comments exist,
                    // and 4 for any other code.
                    when(result.code) {
                        10000000, 10000001 -> mDetailAdapter.setFooterIndex(7)
                        10000002 -> mDetailAdapter.setFooterIndex(2)
                        10000003 -> mDetailAdapter.setFooterIndex(
                                if (comments.isEmpty()) {
                                    4
                                } else {
                                    3
                                })
                        else -> mDetailAdapter.setFooterIndex(4)
                    }
                    // Only rows from position 1 onward are redrawn; the row count is not changed
                    // here.
                    mDetailAdapter.notifyItemRangeChanged(1, mDetailAdapter.itemCount)
                }
                reportRefreshTime()
                lastPosition = mDetailAdapter.getFooterIndex()
            }
        })
    }

    private fun observeCommentChanges() {
        // The factory binds the view model to commentServiceKey, which onCreate must already have
        // set.
        commentChangeViewModel = ViewModelProviders.of(this, CommentChangeViewModel.Companion.CommentChangeFactory(commentServiceKey)).get(CommentChangeViewModel::class.java)
        commentChangeViewModel.commentChanges.observe(this, Observer<CommentUiState> { commentUiState ->
            if (commentUiState != null) {
                when (commentUiState.position) {
                    // Positions 1 to 3 rebind only a visible holder for that comment; when the row
                    // is off screen the lookup finds no holder and nothing is redrawn.
                    1, 2, 3 -> {
                        val pos = mDetailAdapter.indexOfIdentityId(commentUiState.comment.commentId)
                        val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(pos)
                        if (viewHolder is CommentViewHolder2) {
                            viewHolder.setComment(commentUiState.comment).bind()
                        }
                    }
                    // Position 4 carries a delete result, with isSelected as the success flag;
                    // only on success is the row removed, and the loading dialog is closed after
                    // either outcome.
                    4 -> {
                        if (commentUiState.isSelected) {
                            deleteDialog?.showSuccess(detailContext.getString(R.string.delete_success))
                            removeCommentFromList(commentUiState.comment)
                        } else {
                            deleteDialog?.showFailure(detailContext.getString(R.string.delete_fail))
                        }
                        deleteDialog?.dismissDelayed()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun observeFakeComments() {
        fakeCommentViewModel = ViewModelProviders.of(this, FakeCommentViewModel.Companion.FakeCommentFactory(commentServiceKey)).get(FakeCommentViewModel::class.java)
        fakeCommentViewModel.commentLiveData.observe(this, Observer<FakeCommentState> { state ->
            if (state != null) {
                when (state.viewType) {
                    // viewType 1 inserts the new fake comment and scrolls to position 1. If the
                    // last list result set footer 4, the footer is switched to 3.
                    1 -> {
                        if (lastPosition == 4) {
                            mDetailAdapter.setFooterIndex(3)
                        }
                        comments = mDetailAdapter.addComment(state.fakeComment)
                        mDetailAdapter.notifyDataSetChanged()
                        scrollToPosition(1)
                    }
                    // viewTypes 2 and 3 only show fixed toast texts.
                    2 -> ToastUtils.showText(activity, "\u53d1\u5e03\u6210\u529f")
                    3 -> ToastUtils.showText(activity, "\u53d1\u5e03\u5931\u8d25")
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Whichever of onDataReady or initDetailContext first finds feedItem and activity both present
     * builds the list; the isInitialized guard makes the later call do nothing.
     */
    override fun onDataReady() {
        super.onDataReady()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val item = feedItem
        if (item != null && activity != null && !::mDetailAdapter.isInitialized) {
            mDetailAdapter = CommentListAdapter(detailContext, true, true)
            // Starts at footer index 0 until the first result picks one.
            mDetailAdapter.setFooterIndex(0)
            mDetailAdapter.setFeedCell(item)
            mDetailAdapter.setVideoContext(this)
            mRecyclerView.addOnScrollListener(recyclerScrollListener)
            mRecyclerView.layoutManager = mLayoutManager
            mRecyclerView.adapter = mDetailAdapter
            commentListViewModel.loadComments(commentServiceKey, cellType)
            lastRefreshTime = System.currentTimeMillis()
            // Marked as loading so a list-end stop does not start a second request before the
            // first returns.
            commentsLoaded = true
            initVideoPresenter()
        }
    }

    private fun openPublishPage(inputType: Int, groupId: Long, replyId: Long) {
        val activity = activity
        if (activity != null) {
            val service = ServiceLocator.create(PublishService::class.java)
            service?.showChooser(activity, groupId, replyId, ArrayList(), null, buildInputLogMap())
        }
    }

    /**
     * Common log parameters tagged with this page and the input module, passed to the publish
     * chooser.
     */
    private fun buildInputLogMap(): Map<String, Any> {
        val logMap = DetailAppLog.getCommonParams()
        logMap["event_page"] = "cell_detail"
        logMap["event_module"] = "input"
        return logMap
    }

    override fun setLoading(isLoading: Boolean) {
        detailTitleView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun setError(isError: Boolean) {
        detailBottomView.visibility = if (isError) View.VISIBLE else View.GONE
    }

    /**
     * When playback completes and the item's relation says it is not liked, toggleLike runs; a
     * null relation or an already liked item is left as it is.
     */
    override fun setCompleted(video: Boolean) {
        if (feedItem?.itemRelation?.isLiked == false) {
            toggleLike()
        }
    }

    /**
     * Each scroll-state change also goes through reportScrollLog. The end is reached only when
     * idle, the last visible position equals the last adapter index, and rows exist; e.g. 12 items
     * with item 11 visible gives true. The childCount check rules out an empty list, where both
     * values are -1.
     */
    private fun isAtListEnd(newState: Int, recyclerView: RecyclerView): Boolean {
        val adapter = recyclerView.adapter
        val listSize = if (adapter != null) adapter.itemCount else 0
        val firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition()
        val childCount = recyclerView.childCount
        reportScrollLog(firstVisibleItemPosition, lastVisibleItemPosition)
        return newState == RecyclerView.SCROLL_STATE_IDLE
                && (lastVisibleItemPosition == (listSize - 1))
                && (childCount > 0)
    }

    /**
     * Starts the timer when the top item is first and more than one item shows; stops and logs
     * when item 0 is the only visible item.
     */
    private fun reportScrollLog(firstVisibleItem: Int, lastVisibleItem: Int) {
        if (lastVisibleItem - firstVisibleItem != 0 && firstVisibleItem == 0) {
            durationHelper.start()
        }
        if (lastVisibleItem - firstVisibleItem == 0 && firstVisibleItem == 0) {
            DetailAppLog.logFirstCommentDuration(durationHelper.stop())
        }
    }


    /**
     * Runs once, and only when the page was opened from a comment entry and comments exist. It
     * cancels the entry animation and posts the jump 10 ms later so it runs after the layout
     * caused by notifyDataSetChanged.
     */
    private fun scheduleAutoScroll() {
        if (comments.isNotEmpty() && isFromComment && !hasAutoScrolled) {
            hasAutoScrolled = true
            currentAnimator?.let {
                if (it.isRunning) {
                    it.cancel()
                }
            }
            mRecyclerView.postDelayed({ scrollToPosition(1) }, 10)
        }
    }

    /**
     * Three cases, using the first and last visible positions. At or above the first, a plain
     * scrollToPosition. Within view, the list is scrolled so the item's top meets the title bar;
     * e.g. first 0, index 2, top 500, bar 120 scrolls by 380. Beyond view, it is scrolled into
     * view and onScrolled finishes the alignment.
     */
    private fun scrollToPosition(index: Int) {
        targetPosition = index
        val firstItem = mLayoutManager.findFirstVisibleItemPosition()
        val lastItem = mLayoutManager.findLastVisibleItemPosition()

        if (index <= firstItem) {
            mRecyclerView.scrollToPosition(index)
        } else if (index <= lastItem) {
            val top = mRecyclerView.getChildAt(index - firstItem).top
            mRecyclerView.scrollBy(0, top - titleBarHeight)
        } else {
            mRecyclerView.scrollToPosition(index)
            needScrollAdjust = true
        }
    }


    /**
     * A new Rect is built from the manager's values, so later changes to the manager's rect leave
     * the saved baseline as it was.
     */
    private fun saveVideoRect() {
        val videoRect = VideoPlayerManager.getInstance().activeRect
        if (videoRect != null) {
            savedVideoRect = Rect(videoRect.left, videoRect.top, videoRect.right, videoRect.bottom)
        }
    }

    /**
     * Landscape video keeps the title bar height clear at the top, portrait uses no offset; a null
     * model leaves the current region unchanged.
     */
    private fun updateVideoOffset(videoModel: VideoModel?) {
        if (videoModel != null) {
            if (VideoSizeUtils.isLandscape(videoModel)) {
                videoOffsetRect = Rect(0, titleBarHeight, 0, 0)
            } else {
                videoOffsetRect = Rect(0, 0, 0, 0)
            }
            VideoPlayerManager.getInstance().setActiveRegion(videoOffsetRect)
        }
    }

    /**
     * Inside DetailActivity the video starts on the next frame; in other hosts it is released.
     * Either way the presenter is marked visible.
     */
    override fun bindItem(visibleVideo: VisibleVideo?) {
        val activity = activity as? DetailActivity
        if (activity != null) {
            mRecyclerView.post { if (visibleVideo != null) { visibleVideo.play() } }
        } else {
            if (visibleVideo != null) { visibleVideo.release() }
        }
        videoPresenter?.setVisibleToUser(true)
    }

    override fun setMuted(isMuted: Boolean) {
        videoPresenter?.setMuted(isMuted)
    }

    /**
     * Each resume reattaches the player environment to the host's container with this fragment's
     * controller and option, then resyncs, and adds a listener that resyncs on every global
     * layout.
     */
    override fun onResume() {
        super.onResume()
        refreshFeedItem(feedItem)
        refreshCommentState()
        val provider = activity
        if (provider is VideoHost) {
            val host = provider as VideoHost
            if (host.container != null) {
                VideoPlayerManager.getInstance().setUpEnv(provider, host.container, mVideoController, mSurfaceViewOption)
                VideoPlayerManager.getInstance().syncPosition()
            }
        }
        val treeObserver = mRecyclerView.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(GlobalLayoutRefresher)
    }

    /**
     * Visible holders are notified with no callback, both timers restart, and durationHelper is
     * started again unless only item 0 is showing.
     */
    private fun refreshCommentState() {
        resetRecyclerState()

        mPageLogDuration.start()
        val first = mLayoutManager.findFirstVisibleItemPosition()
        val last = mLayoutManager.findLastVisibleItemPosition()
        if (last - first != 0 || first != 0) {
            durationHelper.start()
        }
    }

    private fun resetRecyclerState() {
        ViewHolderHelper.notifyVisibleHolders(mRecyclerView, true, null)
        durationHelper.start()
    }

    override fun onStop() {
        super.onStop()
        DetailAppLog.logPageDuration(durationHelper.stop())
    }

    override fun onPause() {
        reportPause()
        super.onPause()
    }

    /**
     * Runs only when the detail is available and the adapter exists; first-comment duration is
     * logged when the adapter holds more than two items, then each visible comment holder is
     * reported through CommentLogReporter.
     */
    private fun reportPause() {
        if (!isDetailUnavailable && ::mDetailAdapter.isInitialized) {
            if (mDetailAdapter.itemCount > 2) {
                DetailAppLog.logFirstCommentDuration(mPageLogDuration.stop())
            }
            ViewHolderHelper.notifyVisibleHolders(mRecyclerView, false, CommentLogReporter)
        }
    }

    /**
     * Elapsed time since the last loadComments call, reported as the comment refresh time.
     */
    private fun reportRefreshTime() {
        val duration = System.currentTimeMillis() - lastRefreshTime
        MonitorReporter.reportDuration("super_comment_refresh_time", duration, null)
    }

    /**
     * The value also goes to setTopBarAlpha; the mask is shown at 0 and hidden at 255, and values
     * in between leave it as it is.
     */
    override fun setProgress(position: Int) {
        if (position == 0) {
            titleMask?.visibility = View.VISIBLE
        } else if (position == 255) {
            titleMask?.visibility = View.GONE
        }
        setTopBarAlpha(position)
    }

    /**
     * Same pattern for the bottom bar: the divider colour changes only at 0 and 255, while the bar
     * alpha follows every value.
     */
    override fun setBufferProgress(progress: Int) {
        if (progress == 0) {
            setBottomDividerColor(R.color.detail_bottom_bar_divider_alpha)
        } else if (progress == 255) {
            setBottomDividerColor(R.color.s18)
        }
        setBottomBarAlpha(progress)
    }

    override fun getVideoView(): View {
        return detailBottomView
    }

    /**
     * Fullscreen is toggled with the controls only on a mobile network.
     */
    override fun showControls() {
        if (isMobileNetwork) {
            detailHelper?.setFullscreen(true)
        }
    }

    override fun hideControls() {
        if (isMobileNetwork) {
            detailHelper?.setFullscreen(false)
        }
    }

    /**
     * The first comment with a matching identityId is removed, and index counts the comments
     * before it. Adapter positions are one higher, so removing the third comment (index 2)
     * notifies position 3. If no comment matches, nothing changes; if the list becomes empty,
     * footer 4 is set and two rows from position 1 are removed.
     */
    private fun removeCommentFromList(deleteComment: Comment) {
        val iterator = comments.iterator()
        var index = 0
        var found = false
        while (iterator.hasNext()) {
            if (iterator.next().identityId == deleteComment.identityId) {
                iterator.remove()
                found = true
                break
            }
            index++
        }
        if (!found) return
        if (comments.isEmpty()) {
            mDetailAdapter.setFooterIndex(4)
            mDetailAdapter.notifyItemRangeRemoved(1, 2)
        } else {
            mDetailAdapter.notifyItemRemoved(index + 1)
        }
        ToastUtils.showResource(activity, R.string.detail_comment_is_delete)
    }

    /**
     * Only a VideoViewProvider host marks the activity as attached for the presenter.
     */
    override fun attachActivity(activity: FragmentActivity?): Boolean {
        if (activity is VideoViewProvider) {
            isActivityAttached = true
        }
        return super.attachActivity(activity)
    }

    /**
     * Reverses the entry transition: stops any running animation, sizes the player back to the
     * feed rect and pins it at the feed rect's left, and at its top plus the player's vertical
     * movement since creation minus the container's screen y. E.g. feed top 600, no movement and
     * container at y 80 put it at y 520. The active region is then cleared and fullscreen set to
     * the opposite of isDefaultVisible.
     */
    override fun onDestroyView() {
        videoPresenter?.setActive(false)
        val activity = activity
        if (activity is VideoViewProvider) {
            if (activity is VideoHost) {
                currentAnimator?.let {
                    if (it.isRunning) {
                        it.cancel()
                    }
                }
                val activityx = activity
                if (activityx is VideoViewProvider) {
                    if (activityx is VideoHost) {
                        val feedVideoRect = mFeedVideoRect
                        if (feedVideoRect != null) {
                            val from = IntArray(2)
                            val videoRect = VideoPlayerManager.getInstance().activeRect
                            var offsetY = 0
                            if (videoRect != null && savedVideoRect != null) {
                                offsetY = videoRect.top - (savedVideoRect?.top ?: 0)
                            }
                            activityx.container.getLocationOnScreen(from)
                            val helper = VideoPlayerManager.getInstance()
                            helper.adjustVideoSize(feedVideoRect.width(), feedVideoRect.height(), feedVideoRect.width(), feedVideoRect.height())
                            helper.setPinnedView(null)
                            helper.adjustVideoContainerLoc(Gravity.LEFT or Gravity.TOP, feedVideoRect.left, offsetY + feedVideoRect.top - from[1])
                            helper.setActiveRegion(Rect(0, 0, 0, 0))
                        }
                        detailHelper?.setFullscreen(!isDefaultVisible)
                    }
                }
            }
        }
        super.onDestroyView()
    }

    /**
     * A stateless singleton, so every resume registers the same instance, which resyncs the player
     * position on each layout pass.
     */
    private object GlobalLayoutRefresher : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            VideoPlayerManager.getInstance().syncPosition()
        }
    }

    /**
     * Logs each visible comment holder with its comment id, a label chosen from commentStatus, and
     * its index; holders without a comment are skipped.
     */
    private object CommentLogReporter : ViewHolderHelper.ItemVisibleCallback {
        override fun onVisibleHolder(index: Long, holder: RecyclerView.ViewHolder?) {
            val commentHolder = holder as? CommentViewHolder2
            if (commentHolder != null) {
                val contain = commentHolder.comment
                if (contain != null) {
                    val godStr = if (contain.commentStatus == 5) "god" else "normal"
                    DetailAppLog.logFirstCommentShow(contain.commentId, godStr, index)
                }
            }
        }
    }

}
