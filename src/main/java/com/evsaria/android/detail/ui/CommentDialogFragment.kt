/*
 * Shows a full-screen, bottom-anchored dialog with either the comment list for an item (item mode,
 * when itemId > 0) or the replies under one comment (reply mode), and lets the user publish text,
 * image or video replies. onCreateDialog inflates the layout and wires the buttons.
 * onActivityCreated then reads the arguments, builds the adapter, starts the view models and
 * installs the key and scroll listeners. A list result is parked in commentResource and applied
 * only once its header data exists: the cell in item mode, the comment in reply mode. Both
 * bindCellStats and bindComment re-run handleCommentResult, so the list is applied by whichever of
 * the two arrives last. Exposure stopwatches restart in onResume and report in onPause or when a
 * nested reply dialog opens.
 */
package com.evsaria.android.detail.ui

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evsaria.android.detail.R
import com.evsaria.android.detail.adapter.CommentListAdapter
import com.evsaria.android.detail.adapter.ReplyListAdapter
import com.evsaria.android.detail.listener.OnCommentActionListener
import com.evsaria.android.detail.listener.OnCommentListener
import com.evsaria.android.detail.listener.OnIdListener
import com.evsaria.android.detail.listener.OnIdsListener
import com.evsaria.android.detail.listener.ViewClickListener
import com.evsaria.android.detail.helper.ViewHolderHelper
import com.evsaria.android.detail.action.CommentMenuHelper
import com.evsaria.android.detail.applog.DetailAppLog
import com.evsaria.android.detail.action.ControllerContext
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.action.FeedActions
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.detail.viewmodel.CommentChangeViewModel
import com.evsaria.android.detail.viewmodel.CommentListViewModel
import com.evsaria.android.detail.viewmodel.FakeCommentViewModel
import com.evsaria.android.detail.viewmodel.GetCommentInfoViewModel
import com.evsaria.android.detail.viewmodel.ItemViewModel
import com.evsaria.android.detail.viewmodel.UserViewModel
import com.evsaria.android.i_accuse.AccuseService
import com.evsaria.android.i_chooser.ChooserResultCallback
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.i_chooser.ChooserService
import com.evsaria.android.i_chooser.ChooserParams
import com.evsaria.android.i_detail.binder.ViewHolderBinder
import com.evsaria.android.mi.feed.repo.CommentService
import com.evsaria.android.mi.feed.repo.FeedRepoService
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta
import com.evsaria.android.mi.feed.repo.bean.comment.Reply
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.publish.PublishService
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.android.uikit.animation.CommonLoadingAnimator
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.base.SettingDialogBuilder
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.bundle.StopWatch
import com.evsaria.common.utility.NetworkUtils
import com.evsaria.common.utility.collection.CollectionUtils
import com.evsaria.ies.servicemanager.ServiceManager
import java.util.ArrayList
import java.util.HashMap

class CommentDialogFragment : DialogFragment() {
    /**
     * Notified by dismissClickListener right after the exit animation starts, which is before the
     * delayed fragment removal.
     */
    var dismissListener: CommentDismissListener? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var backImg: ImageView
    private lateinit var titleTv: TextView
    private lateinit var replyInputTv: TextView
    private lateinit var replyVideoImg: ImageView
    private lateinit var replyImageImg: ImageView
    private lateinit var commentContentLayout: RelativeLayout
    private lateinit var commentDialogFullLayout: RelativeLayout
    private lateinit var emptyLoadingLayout: FrameLayout

    /**
     * Read from "detail_from_comment" and cleared on the first successful list result, so the
     * reply input is auto-opened only once.
     */
    private var fromComment: Boolean = false
    /**
     * Defaults to -1 when the argument is missing; itemId > 0 selects item mode for the adapter
     * type, the title string and the loading layout.
     */
    private var itemId: Long = 0
    private var commentId: Long = 0
    /**
     * Addresses this list in the repo and in all three list view models: the share schema of
     * itemId in item mode, otherwise the debug info of commentId, or an empty string with no repo.
     * It is assigned only in readArguments, so fragment arguments are required before
     * onActivityCreated reads it.
     */
    private lateinit var commentServiceKey: String
    /**
     * Header comment in reply mode; it comes from the arguments or from loadCommentInfo.
     */
    private var comment: Comment? = null
    /**
     * Item delivered by ItemViewModel; until it is set, item-mode list results stay pending.
     */
    private var cell: FeedItem? = null
    private var hasItem: Boolean = false
    /**
     * Replaced by the list that detailAdapter.addComments returns; fake-comment inserts and
     * deletions edit it directly before notifying the adapter.
     */
    private var commentList: ArrayList<Comment> = ArrayList()
    private lateinit var detailAdapter: CommentListAdapter

    private val feedRepo: FeedRepoService? = ServiceManager.getService(FeedRepoService::class.java)
    private var fakeCommentRepo: CommentService? = ServiceManager.getService(CommentService::class.java)
    /**
     * Cursor of the last loaded page; while it is null, scrolling may load more, and error code
     * 10000003 picks footer 4 instead of 3.
     */
    private var commentPageInfo: CommentMeta? = null

    /**
     * Holds the latest list result until the header data is available; handleCommentResult clears
     * it, so each result is applied at most once.
     */
    private var commentResource: ApiResult<CommentListState>? = null
    private lateinit var commentListViewModel: CommentListViewModel
    private lateinit var commentChangeViewModel: CommentChangeViewModel
    private lateinit var fakeCommentViewModel: FakeCommentViewModel
    private lateinit var getCommentInfoViewModel: GetCommentInfoViewModel
    private lateinit var itemViewModel: ItemViewModel

    /**
     * Passed to every loadComments call; it is -1 when "detail_reply_id" is absent.
     */
    private var replyId: Long = 0
    /**
     * Count shown in the title, taken from the cell's stats or the header's replyCount and then
     * adjusted by updateTitle.
     */
    private var replyCount: Long = 0
    private var progressDialog: LoadingDialog? = null
    /**
     * Reset whenever a load starts; reportRefreshTime measures from here to the applied result.
     */
    private var refreshStartTime = System.currentTimeMillis()
    /**
     * Recreated in startExposureTracking; updateExposure stops and logs it once the list is back
     * to only item 0 being visible.
     */
    private var listExposure: StopWatch? = null
    private var itemExposure: StopWatch? = null

    private val layoutManager by lazy { LinearLayoutManager(context, RecyclerView.VERTICAL, false) }

    private val loadingAnimator by lazy { CommonLoadingAnimator() }
    private var userInfo: UserInfo? = null
    /**
     * Blocks duplicate load-more requests while one is in flight; it is set when a load starts and
     * cleared in handleCommentResult.
     */
    private var loading: Boolean = false
    /**
     * Holds the listeners registered by interface type in setupAdapter, and serves as the context
     * for the delete dialog, toasts and the network check.
     */
    private val detailContext by lazy { ControllerContext(context, this) }
    /**
     * Media picked in the chooser, handed to the publish service on the next startPublish.
     */
    private val mediaChooserList by lazy { ArrayList<IChooserModel>() }

    /**
     * Each scroll state change runs shouldLoadMore, which also updates list exposure. A new page
     * is requested only when the list settles on its last item, no page cursor exists yet or the
     * cursor's isTop is set, and no load is running.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            super.onScrollStateChanged(view, newState)
            view?.let {
                if (shouldLoadMore(newState, it)
                        && (commentPageInfo == null || commentPageInfo!!.isTop)
                        && !loading) {
                    // Footer position 1 is refreshed to reflect the new load before the request
                    // goes out.
                    FooterHelper.refreshItemAt(1, detailAdapter)
                    loading = true
                    commentListViewModel.loadComments(commentServiceKey, replyId)
                    refreshStartTime = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * Shared by the back image and the full background layout; the hardware back key also reaches
     * it through setupKeyListener.
     */
    private val dismissClickListener = View.OnClickListener {
        dismissWithAnimation()
        if (dismissListener != null) {
            dismissListener!!.onDismiss()
        }
    }

    private val replyClickListener = View.OnClickListener { startPublish() }

    private val videoClickListener = View.OnClickListener {
        // The duration bounds are in milliseconds: 5 * 60 * 1000 = 300000, so clips from 0 to 5
        // minutes are allowed.
        val params = ChooserParams.Builder().setMinDuration(0L).setMaxDuration(5 * 60 * 1000).build()
        lookupChooserService()?.openChooserWithParams(activity as Activity?, params, chooserListener)
    }

    /**
     * As with the video button, the picked media arrive in chooserListener, which publishes with
     * them.
     */
    private val imageClickListener = View.OnClickListener { lookupChooserService()?.openChooser(activity as Activity?, 2, 1, 9, chooserListener) }

    /**
     * Registered as the ViewClickListener controller; it re-requests the current page without the
     * scroll checks that scrollListener applies.
     */
    private val retryListener = object : ViewClickListener() {
        override fun onViewClick(view: View) {
            loading = true
            commentListViewModel.loadComments(commentServiceKey, replyId)
            refreshStartTime = System.currentTimeMillis()
        }
    }

    /**
     * Registered as the ViewHolderBinder controller; for comment holders it opens the item menu
     * with the current user plus the report and delete callbacks.
     */
    private val itemClickListener = object : ViewHolderBinder {
        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (activity != null && holder is CommentViewHolder2) {
                activity?.let {
                    CommentMenuHelper.createMenuDialog(
                            it, holder, userInfo, accuseListener,
                            deleteListener)
                }
            }
        }
    }

    /**
     * Opens the report dialog for the chosen comment under this fragment's itemId.
     */
    private val accuseListener = object : OnIdListener {
        override fun onIdSelected(commentId: Long) {
            val accuseService = ServiceManager.getService(AccuseService::class.java)
            accuseService?.openAccuseDialogWithParent(activity as Activity?, itemId, commentId)
        }
    }

    /**
     * Asks for confirmation first. The delete result comes back later through
     * commentChangeViewModel (position 4), which updates and dismisses progressDialog.
     */
    private val deleteListener = object : OnCommentListener {
        override fun onComment(comment: Comment) {
            if (activity != null) {
                SettingDialogBuilder(activity as Context)
                        .setTitleRes(R.string.delete_my_comment_content)
                        .setPositiveListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // Returns with a toast when offline, before any progress dialog is
                                // created.
                                if (!NetworkUtils.isNetworkAvailable(detailContext)) {
                                    ToastUtils.showResourceDefault(detailContext, R.string.error_poor_network_condition)
                                    return
                                }

                                // Not cancelable, so it stays up until the position-4 change
                                // reports success or failure.
                                progressDialog = LoadingDialog(detailContext)
                                progressDialog?.setCancelable(false)
                                progressDialog?.showLoading(detailContext.getString(R.string.delete_progress))

                                handleCommentAction(comment)
                            }
                        })
                        .setContentBackground(R.drawable.profile_setting_dialog_top_bg)
                        .create().show()
            }
        }
    }

    /**
     * Replaces any earlier selection rather than appending, then opens the publish flow.
     */
    private val chooserListener = object : ChooserResultCallback {
        override fun onChooseResult(chooserModels: List<IChooserModel>) {
            mediaChooserList.clear()
            mediaChooserList.addAll(chooserModels)
            startPublish()
        }
    }

    /**
     * Reply targets reported by the list always publish as type 2.
     */
    private val replySubmitListener = object : OnIdsListener {
        override fun onIdsSelected(replyId: Long, replyToReplyId: Long) {
            publishComment(2, replyId, replyToReplyId)
        }
    }

    /**
     * Opens a nested dialog for the tapped comment and then reports stay time; the nested dialog
     * gets dismissCallback, which restarts tracking when it closes.
     */
    private val replyCommentListener = object : OnCommentActionListener {
        override fun onCommentAction(comment: Comment) {
            activity?.let {
                DetailRouter.openCommentDialogForComment(it, comment, dismissCallback)
                reportStayDuration()
            }
        }
    }

    private val dismissCallback = object : CommentDismissListener {
        override fun onDismiss() {
            startExposureTracking()
        }
    }


    /**
     * bindViews must run before playEnterAnimation and setupClickListeners, since both use the
     * lateinit views.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.second_comment_fragment_layout, null)
        val dialog = createDialog(view)
        bindViews(view)
        playEnterAnimation()
        setupClickListeners()
        return dialog
    }

    private fun playEnterAnimation() {
        playSlideAnimation(false)
    }

    /**
     * Needs the dialog built in onCreateDialog, so it is called from onActivityCreated. Back fires
     * on key-up through backImg, giving the same animated dismiss. The lambda returns true for
     * every key, so the dialog's own key handling never runs.
     */
    private fun setupKeyListener() = dialog.setOnKeyListener(
            DialogInterface.OnKeyListener
            { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        backImg.performClick()
                    }
                }
                true
            })

    /**
     * The window is made full-size with bottom gravity and zero decor padding; touching outside
     * the content cancels it.
     */
    private fun createDialog(view: View): Dialog {
        val dialog = Dialog(context!!, R.style.dialog_comment)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.getWindow()
        window!!.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes
        return dialog
    }

    /**
     * Each lookup is forced with !!, so a layout missing any of these ids throws here.
     */
    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.second_comment_recycler_view)!!
        backImg = view.findViewById(R.id.second_title_back_img)!!
        titleTv = view.findViewById(R.id.second_title_tv)!!
        replyInputTv = view.findViewById(R.id.second_input_comment_tv)!!
        replyVideoImg = view.findViewById(R.id.second_bottom_video_img)!!
        replyImageImg = view.findViewById(R.id.second_bottom_image_img)!!
        commentContentLayout = view.findViewById(R.id.comment_dialog_content_layout)!!
        commentDialogFullLayout = view.findViewById(R.id.comment_dialog_full_layout)!!
        emptyLoadingLayout = view.findViewById(R.id.comment_dialog_empty_loading_layout)!!
    }

    private fun setupClickListeners() {
        backImg.setOnClickListener(dismissClickListener)
        replyInputTv.setOnClickListener(replyClickListener)
        replyVideoImg.setOnClickListener(videoClickListener)
        replyImageImg.setOnClickListener(imageClickListener)
        commentDialogFullLayout.setOnClickListener(dismissClickListener)
    }

    /**
     * The order matters: arguments decide the adapter type, the adapter must exist before
     * bindComment and the view models feed it, and the key listener needs the dialog.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        setupAdapter()
        loadData()
        setupKeyListener()
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Reads nothing when arguments are null, which leaves commentServiceKey unassigned.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            fromComment = args.getBoolean("detail_from_comment", false)
            itemId = args.getLong("item_id", -1)
            commentId = args.getLong("detail_comment_id", -1)
            comment = args.getSerializable("comment_detail") as? Comment
            replyId = args.getLong("detail_reply_id", -1)
            args.getBundle("__bundle_app_log_key_")
            hasItem = itemId > 0
            // A positive itemId keys the list by the item's share schema; otherwise the key is
            // derived from commentId.
            commentServiceKey = if (itemId > 0) {
                feedRepo?.getShareSchema(itemId) ?: ""
            } else {
                feedRepo?.getDebugInfo(commentId) ?: ""
            }
            // A video-type header (content type 3) without videoInfo is dropped; in reply mode
            // loadData then fetches it again through loadCommentInfo.
            if (comment != null && comment!!.commentContentType == 3 && comment?.videoInfo == null) {
                comment = null
            }
        }
    }

    private fun setupAdapter() {
        detailContext.putController(ViewClickListener::class.java, retryListener)
        detailContext.putController(OnIdsListener::class.java, replySubmitListener)
        detailContext.putController(OnCommentActionListener::class.java, replyCommentListener)
        detailContext.putController(ViewHolderBinder::class.java, itemClickListener)
        // The declared type is CommentListAdapter, so ReplyListAdapter is used through that type
        // in reply mode.
        detailAdapter = if (itemId > 0)
            CommentListAdapter(detailContext, false, true)
        else ReplyListAdapter(detailContext, false, true)
        // Starts at footer index 0; handleCommentResult and the list observers change it later.
        detailAdapter.setFooterIndex(0)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = detailAdapter

        if (comment != null) {
            bindComment()
        }
    }

    /**
     * In item mode the item is observed. In reply mode the header is fetched only when it was not
     * passed in. The list view models start in both modes.
     */
    private fun loadData() {
        if (itemId > 0) {
            observeItem()
        } else if (comment == null) {
            loadCommentInfo()
        }
        loadUserInfo()
        initViewModels()
    }


    /**
     * Removal waits 300 ms so the exit animation can play; commitAllowingStateLoss lets the
     * removal go through even after state has been saved.
     */
    private fun dismissWithAnimation() {
        playSlideAnimation(true)
        commentContentLayout.postDelayed(Runnable {
            commentDialogFullLayout.setBackgroundResource(android.R.color.transparent)
            val fragmentManager = activity?.supportFragmentManager
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }, 300)
    }

    /**
     * The direction depends on how many CommentDialogFragment instances the activity holds, so
     * stacked dialogs alternate. With 1 the count is odd and the down variants are used; with 2
     * the right variants are used.
     */
    private fun playSlideAnimation(exit: Boolean) {
        val fragments = (activity?.supportFragmentManager?.fragments)
        var count = 0
        fragments?.forEach { if (it is CommentDialogFragment) count++ }
        val anim = if (exit) {
            if (count % 2 == 0) R.anim.uikit_slide_out_right else R.anim.uikit_slide_out_down
        } else {
            if (count % 2 == 0) R.anim.reply_inter_from_right_anim else R.anim.reply_inter_from_down_anim
        }
        commentContentLayout.startAnimation(AnimationUtils.loadAnimation(context, anim))
    }

    /**
     * Reply mode publishes type 2 against commentId. Item mode publishes type 1 against the cell's
     * itemId, or -1 if the cell has not loaded yet.
     */
    private fun startPublish() {
        if (!hasItem) {
            publishComment(2, -1, commentId)
        } else {
            publishComment(1, -1, if (cell == null) -1L else cell!!.itemId)
        }
    }

    /**
     * Returns early without an activity, since showChooser takes it. Type 1 passes the target id
     * with the input log map; any other type passes the header's itemId (0 without a header) and
     * the reply target with the comment log map.
     */
    private fun publishComment(type: Int, replyId: Long, replyToReplyId: Long) {
        if (activity == null) return
        val require = type == 1
        if (require) {
            var publishService = ServiceManager.getService(PublishService::class.java)
            publishService?.showChooser(activity as Activity, replyToReplyId, 0, mediaChooserList, null, getInputLogMap())
        } else {
            var publishService = ServiceManager.getService(PublishService::class.java)
            publishService?.showChooser(activity as Activity, if (comment == null) 0L else comment!!.itemId, replyToReplyId, mediaChooserList, null, getCommentLogMap())
        }
    }

    private fun lookupChooserService(): ChooserService? {
        return ServiceLocator.getInstance().getService(ChooserService::class.java)
    }

    /**
     * Starts from the shared parameters and overwrites only the page and module keys.
     */
    private fun getInputLogMap(): Map<String, Any> {
        val map = DetailAppLog.getCommonParams()
        map["event_page"] = "cell_detail"
        map["event_module"] = "input"
        return map
    }

    /**
     * A fresh map, unlike getInputLogMap, so no common parameters are included.
     */
    private fun getCommentLogMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["event_page"] = "comment"
        map["enter_from"] = "cell_detail"
        map["source"] = "comment"
        map["event_module"] = "comment"
        map["request_id"] = DetailAppLog.getRequestId()
        return map
    }

    /**
     * Fake comments are deleted from the local comment service by identityId; all others go
     * through FeedActions with their type, id and item id.
     */
    private fun handleCommentAction(comment: Comment) {
        if (comment.isFake) {
            fakeCommentRepo?.deleteCell(comment.identityId)
        } else {
            FeedActions.performFirstAction(comment.commentType, comment.identityId, comment.itemId)
        }
    }

    /**
     * The observer is registered before loadCachedItem so the cached result is delivered to it.
     */
    private fun observeItem() {
        itemViewModel = ViewModelProviders.of(this, ItemViewModel.Companion.ItemFactory(itemId)).get(ItemViewModel::class.java)
        itemViewModel.itemLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // Status 1 with a null item triggers a database refresh, whose result comes back
            // through the same observer. Status 1 or 3 with an item binds it. Other statuses are
            // ignored.
            when (it.second) {
                1 -> {
                    if (it.first != null) {
                        cell = it.first
                        bindCellStats()
                    } else {
                        itemViewModel.refreshItemFromDb()
                    }
                }
                3 -> {
                    if (it.first != null) {
                        cell = it.first
                        bindCellStats()
                    }
                }
                else -> {
                }
            }
        })
        itemViewModel.loadCachedItem()
    }

    private fun initViewModels() {
        observeCommentList()
        observeCommentChanges()
        observeFakeComments()
    }

    /**
     * Shows the loading state and requests the first page before observing, setting loading so
     * scrolling cannot start a second request.
     */
    private fun observeCommentList() {
        setLoadingState(true)
        commentListViewModel = ViewModelProviders.of(this).get(CommentListViewModel::class.java)
        commentListViewModel.loadComments(commentServiceKey, replyId)
        refreshStartTime = System.currentTimeMillis()
        loading = true
        commentListViewModel.commentsLiveData.observe(this, Observer {
            commentResource = it
            // The result is applied only if its header exists: with hasItem it needs cell, without
            // it needs comment. Otherwise it stays in commentResource for bindCellStats or
            // bindComment.
            if ((!hasItem || cell != null) && (hasItem || comment != null)) {
                handleCommentResult()
            }
        })
    }

    /**
     * Does nothing when no result is pending; because it clears commentResource first, the repeat
     * calls from the bind methods cannot apply a result twice.
     */
    private fun handleCommentResult() {
        val resource = commentResource ?: return
        commentResource = null
        loading = false
        setLoadingState(false)
        val result = resource.data
        if (result != null) {
            // Footer 4 follows an empty list and 6 a non-empty one.
            commentList = detailAdapter.addComments(result.commentList)
            if (CollectionUtils.isEmpty(commentList)) {
                detailAdapter.setFooterIndex(4)
            } else {
                detailAdapter.setFooterIndex(6)
            }

            // When opened with detail_from_comment, the reply input opens 300 ms after the
            // first successful result is shown.
            if (fromComment) {
                fromComment = false
                recyclerView.postDelayed(Runnable { replyInputTv.performClick() }, 300)
            }
            commentPageInfo = result.commentCursor
            detailAdapter.notifyDataSetChanged()
            reportRefreshTime()
        } else {
            // Error codes map to footers: 10000000 and 10000001 give 7, 10000002 gives 2, 10000003
            // gives 3 once a cursor exists and 4 before, and any other code gives 4.
            when (resource.code) {
                10000000, 10000001 -> detailAdapter.setFooterIndex(7)
                10000002 -> detailAdapter.setFooterIndex(2)
                10000003 -> detailAdapter.setFooterIndex(if (commentPageInfo == null) 4 else 3)
                else -> detailAdapter.setFooterIndex(4)
            }

            detailAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only item mode uses the full loading layout; in reply mode this does nothing. Showing it
     * requires detailContext.activity to be non-null.
     */
    private fun setLoadingState(show: Boolean) {
        if (hasItem) {
            if (show) {
                emptyLoadingLayout.visibility = View.VISIBLE
                loadingAnimator.show((detailContext.activity as Context?)!!, emptyLoadingLayout,
                        CommonLoadingAnimator.AnimType.ANIM_LARGE)
            } else {
                emptyLoadingLayout.visibility = View.GONE
                if (loadingAnimator.isShowing()) {
                    loadingAnimator.hide()
                }
            }
        }
    }

    /**
     * Watches per-comment changes for this key; positions 1 to 3 update a row in place and
     * position 4 carries a delete result.
     */
    private fun observeCommentChanges() {
        commentChangeViewModel = ViewModelProviders.of(this, CommentChangeViewModel.Companion.CommentChangeFactory(commentServiceKey)).get(CommentChangeViewModel::class.java)
        commentChangeViewModel.commentChanges.observe(this, Observer {
            if (it == null) return@Observer
            // The holder is rebound only when its row is on screen; an off-screen row yields no
            // CommentViewHolder2 and is skipped.
            when (it.position) {
                1, 2, 3 -> {
                    val position = detailAdapter.indexOfIdentityId(it.comment.identityId)
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (holder is CommentViewHolder2) {
                        holder.setComment(it.comment).bind()
                    }
                }
                // isSelected marks a successful delete; either way the progress dialog is
                // dismissed after a delay.
                4 -> {
                    if (it.isSelected) {
                        progressDialog?.showSuccess(detailContext.getString(R.string.delete_success))
                        removeComment(it.comment)
                    } else {
                        progressDialog?.showFailure(detailContext.getString(R.string.delete_fail))
                    }
                    progressDialog?.dismissDelayed()
                }
            }

        })
    }

    /**
     * Fake comments are published items shown before the server list is reloaded; viewType 1
     * inserts one, 2 reports success and 3 reports failure.
     */
    private fun observeFakeComments() {
        fakeCommentViewModel = ViewModelProviders.of(this, FakeCommentViewModel.Companion.FakeCommentFactory(commentServiceKey)).get(FakeCommentViewModel::class.java)
        fakeCommentViewModel.commentLiveData.observe(this, Observer {
            if (it == null) return@Observer
            when (it.viewType) {
                1 -> {
                    if (hasItem) {
                        // Item mode puts the new comment at the top. Reply mode places it after
                        // the first entry, and skips the insert when the list is empty.
                        commentList.add(0, it.fakeComment)
                    } else if (!CollectionUtils.isEmpty(commentList)) {
                        // With one entry the fake is appended. For example, [a, b, c] becomes [a,
                        // fake, b, c].
                        if (commentList.size == 1) {
                            commentList.add(it.fakeComment)
                        } else {
                            commentList.add(1, it.fakeComment)
                        }
                    }
                    // Moves the footer from 4 to 3 once the list has content.
                    if (detailAdapter.getFooterIndex() == 4) {
                        detailAdapter.setFooterIndex(3)
                    }
                    detailAdapter.notifyDataSetChanged()
                }
                2 -> {
                    updateTitle(false)
                    ToastUtils.showText(activity as Context?, "发布成功")
                }
                3 -> ToastUtils.showText(activity as Context?, "发布失败")
            }
        })
    }

    /**
     * Fetches the header with 1 and commentId; once it arrives, bindComment also applies any
     * pending list.
     */
    private fun loadCommentInfo() {
        getCommentInfoViewModel = ViewModelProviders.of(this).get(GetCommentInfoViewModel::class.java)
        getCommentInfoViewModel.loadCommentInfo(1, commentId)
        getCommentInfoViewModel.commentLiveData.observe(this, Observer {
            if (it == null) return@Observer
            if (it.data != null) {
                comment = it.data
                bindComment()
            }
        })

    }

    /**
     * Starts with the logged-in user right away, then takes every value the user view model emits.
     */
    private fun loadUserInfo() {
        val userService = ServiceManager.getService(UserCenterService::class.java)
        userInfo = userService?.loginUser
        val userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        userViewModel.registerCurrentUserListener()
        userViewModel.loadCurrentUserInfo(true).observe(this, Observer {
            userInfo = it
        })
    }

    /**
     * True only when scrolling is idle, the last visible position is the adapter's last one and
     * there are children. For example, 12 items with last visible 11 returns true.
     */
    private fun shouldLoadMore(newState: Int, view: RecyclerView): Boolean {
        val adapter = view.adapter
        val adapterCount = adapter?.itemCount ?: 0
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        val visibleCount = view.childCount

        // Runs on every scroll state change, even when no page is loaded.
        updateExposure(firstVisibleItem, lastVisibleItem)

        return newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == adapterCount - 1 && visibleCount > 0
    }

    /**
     * Drives the list stopwatch from the visible range: scrolling away from only item 0 starts it,
     * and coming back to only item 0 logs and stops it.
     */
    private fun updateExposure(firstVisibleItem: Int, lastVisibleItem: Int) {
        if (lastVisibleItem - firstVisibleItem != 0 && firstVisibleItem == 0) {
            listExposure?.start()
        }
        // Logs only if the watch is running, so returning to the top twice does not log twice.
        if (lastVisibleItem - firstVisibleItem == 0 && firstVisibleItem == 0 && listExposure?.isRunning == true) {
            DetailAppLog.logFirstCommentDuration(listExposure?.stop() ?: 0L)
        }
    }

    /**
     * Drops the cached list for this key from the repo when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        feedRepo?.removeFeed(commentServiceKey)
    }

    /**
     * Finds the entry by identityId and removes it, counting its index i; when no entry matches it
     * does nothing.
     */
    private fun removeComment(comment: Comment) {
        var i = 0
        var found = false
        val iterator = commentList.iterator()
        while (iterator.hasNext()) {
            val c = iterator.next()
            if (c.identityId == comment.identityId) {
                iterator.remove()
                found = true
                break
            }
            i++
        }
        if (!found) return
        // When the last entry goes, the footer switches to 4 and two rows from position 1 are
        // reported removed; otherwise only row i is.
        if (commentList.isEmpty()) {
            detailAdapter.setFooterIndex(4)
            detailAdapter.notifyItemRangeRemoved(1, 2)
        } else {
            detailAdapter.notifyItemRemoved(i)
        }
        updateTitle(true)
        ToastUtils.showResourceDefault(activity as Context?, R.string.detail_comment_is_delete)
    }

    /**
     * The title string follows the mode. A decrease is floored at 0, so 0 minus one still shows 0.
     */
    private fun updateTitle(decrease: Boolean) {
        val titleId = if (itemId > 0) R.string.web_comment_title else R.string.second_comment_title
        if (decrease) {
            replyCount--
            if (replyCount < 0) {
                replyCount = 0
            }
            titleTv.text = getString(titleId, replyCount)
        } else {
            replyCount++
            titleTv.text = getString(titleId, replyCount)
        }
    }

    /**
     * onResume restarts exposure timing, and onPause reports it.
     */
    override fun onResume() {
        super.onResume()
        startExposureTracking()
    }

    /**
     * Reports the time from the last load start to the applied result.
     */
    private fun reportRefreshTime() {
        MonitorReporter.reportDuration("super_comment_refresh_time", System.currentTimeMillis() - refreshStartTime, null)
    }

    /**
     * Creates new stopwatches each time and starts the item watch at once.
     */
    private fun startExposureTracking() {
        listExposure = StopWatch()
        itemExposure = StopWatch()
        itemExposure?.start()
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // list timing starts unless only the first item is visible
        if (lastVisibleItem - firstVisibleItem != 0 || firstVisibleItem != 0) {
            listExposure?.start()
        }
        // Tells the visible holders that they are shown again.
        ViewHolderHelper.notifyVisibleHolders(recyclerView, true, null)
    }

    /**
     * Reports stay time whenever the dialog loses focus.
     */
    override fun onPause() {
        super.onPause()
        reportStayDuration()
    }

    /**
     * Logs item or header exposure, then asks each visible holder for its visible duration.
     */
    private fun reportStayDuration() {
        reportExposure()
        ViewHolderHelper.notifyVisibleHolders(recyclerView, false, object : ViewHolderHelper.ItemVisibleCallback {
            override fun onVisibleHolder(duration: Long, holder: RecyclerView.ViewHolder?) {
                if (holder != null && holder is CommentViewHolder2
                        && holder.comment != null && holder.comment is Reply
                        && holder.comment!!.commentType == 2) {
                    // Only replies with commentType 2 are logged; commentStatus 5 is labelled
                    // "god" and anything else "normal". Header ids fall back to 0 when there is no
                    // header.
                    val type = if (holder.comment!!.commentStatus == 5) "god" else "normal"
                    DetailAppLog.logReplyCommentShow(if (comment == null) 0L else comment!!.identityId, if (comment == null) 0L else comment!!.itemId, holder.comment!!.identityId, type, duration)
                }
            }
        })
    }

    /**
     * Item mode logs the item watch as the first-comment duration. Reply mode logs it against the
     * header's id and label. Reply mode without a header logs nothing.
     */
    private fun reportExposure() {
        val commentExposure = itemExposure
        if (hasItem) {
            if (commentExposure != null) {
                val duration = itemExposure?.stop() ?: 0L
                DetailAppLog.logFirstCommentDuration(duration)
            }
        } else if (comment != null) {
            val type = if (comment != null && comment!!.commentStatus == 5) "god" else "normal"
            itemExposure?.let { DetailAppLog.logReplyCommentDuration(if (comment != null) comment!!.identityId else -1L, type, it.stop()) }
        }
    }


    /**
     * Sets the title from the cell's comment count, then applies any pending list now that the
     * cell exists.
     */
    private fun bindCellStats() {
        val currentCell = cell ?: return
        val stats = currentCell.stats
        replyCount = stats.commentCount
        titleTv.text = getString(R.string.web_comment_title, replyCount)
        handleCommentResult()
    }


    /**
     * Sets the title from the header's replyCount, adds the header to the adapter as a one-element
     * list, stores it in the repo, then applies any pending list.
     */
    private fun bindComment() {
        val c = comment ?: return
        replyCount = c.replyCount
        titleTv.text = getString(R.string.second_comment_title, replyCount)
        val data = ArrayList<Comment>(1)
        data.add(c)
        detailAdapter.addComments(data)
        feedRepo?.updateComment(commentServiceKey, c)
        handleCommentResult()
    }

    /**
     * Passed to nested dialogs so the opener can react when they close.
     */
    interface CommentDismissListener {
        fun onDismiss()
    }

}
