/*
 * Shows a link item inside a child BrowserFragment, which is created once both an item and an
 * activity exist, from onActivityCreated or from onDataReady. Two listeners on the bottom bar open
 * the comment dialog. The fragment also times how long the page is visible: a StopWatch starts on
 * resume and whenever the comment dialog is dismissed. The elapsed time is logged on pause and
 * right after a comment dialog opens.
 */
package com.evsaria.android.detail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evsaria.android.detail.R
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.action.LoginChecker
import com.evsaria.android.detail.applog.DetailAppLog
import com.evsaria.android.mi.feed.repo.bean.cell.TextFeedItem
import com.evsaria.android.uikit.widget.ThrottledClickListener
import com.evsaria.android.utils.bundle.StopWatch
import com.evsaria.android.web.BrowserFragment

class DetailWebFragment : BaseDetailFragment() {

    private var emptyLayout: View? = null
    private lateinit var mDetailWebFullLayout: RelativeLayout
    private var showWebLayout: View? = null
    private lateinit var browserFragment: BrowserFragment
    private lateinit var pageDurationHelper: StopWatch

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.detail_web_fragment_layout, null)
        bindViews(contentView)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A background colour is set only when the fragment sits in a host other than
        // DetailActivity.
        if (context !is DetailActivity) {
            mDetailWebFullLayout.setBackgroundColor(activity!!.resources.getColor(R.color.c7))
        }
        tryInitBrowserFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passes the negation of isDefaultVisible to setFullscreen when the view goes away; when
        // detailHelper is null the call is skipped.
        detailHelper?.setFullscreen(!isDefaultVisible)
    }

    override fun onDataReady() {
        super.onDataReady()
        tryInitBrowserFragment()
        showControls()
    }

    private fun tryInitBrowserFragment() {
        // The isInitialized check makes this run at most once, whichever of onActivityCreated or
        // onDataReady first arrives with an item. The item must be a TextFeedItem here, or the
        // cast throws ClassCastException.
        if (currentFeedItem != null && activity != null && !this::browserFragment.isInitialized) {
            browserFragment = BrowserFragment()
            val link = (currentFeedItem as TextFeedItem).link
            val url: String = link.getOriginUrl()
            val fragmentBundle = Bundle()
            fragmentBundle.putString("bundle_url", url)
            browserFragment.setArguments(fragmentBundle)
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.detail_web_content_fl, browserFragment).commitAllowingStateLoss()
        }
    }

    private fun showControls() {
        // When the page was opened from a comment, a tap on the input field is simulated, which
        // runs inputCommentListener.
        if (isFromComment) {
            detailBottomView.mInputCommentTv.performClick()
        }
    }

    /**
     * 查找控件
     */
    private fun bindViews(contentView: View) {
        emptyLayout = contentView.findViewById(R.id.detail_web_empty_layout)
        showWebLayout = contentView.findViewById(R.id.detail_show_web_layout)
        setDetailEmptyText(contentView.findViewById(R.id.detail_empty_tv))
        mDetailWebFullLayout = contentView.findViewById(R.id.detail_web_full_layout)!!
    }

    /**
     * 设置其他的监听
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        detailBottomView.setInputCommentOnClickListener(inputCommentListener)
        detailBottomView.setBottomCommentListener(bottomCommentListener)
    }

    /**
     * 详情页面不存在，删除
     */
    override fun showEmptyState() {
        super.showEmptyState()
        emptyLayout?.visibility = View.VISIBLE
        showWebLayout?.visibility = View.GONE
        getDetailEmptyText().text = activity!!.resources.getText(R.string.detail_link_empty_text)

    }

    override fun onResume() {
        super.onResume()
        hideControls()
    }

    override fun onPause() {
        super.onPause()
        loadLoginUser()
    }

    private val inputCommentListener: ThrottledClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // Only web items (itemType 3) open the dialog from the input field; this path passes
            // true where the bottom listener passes false.
            if (currentFeedItem?.itemType == 3) {

                DetailRouter.openCommentDialog(
                    activity!!,
                    getItemId(),
                    true,
                    getCommentId2(),
                    commentCallback
                )
                // Logs the time measured so far; the dialog's dismiss callback starts a new
                // StopWatch.
                loadLoginUser()
            }
        }
    }

    private val bottomCommentListener: ThrottledClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // The bottom comment path needs a login first; when checkLogin returns false, nothing
            // happens.
            if (LoginChecker.checkLogin(activity, "comment")) {
                DetailRouter.openCommentDialog(
                    activity!!,
                    getItemId(),
                    false,
                    getCommentId2(),
                    commentCallback
                )
                loadLoginUser()
            }
        }
    }

    private fun hideControls() {
        // Each call replaces the old StopWatch with a new one, so every logged duration counts
        // from the latest resume or dialog dismissal.
        pageDurationHelper = StopWatch()
        pageDurationHelper.start()
    }

    /**
     * 记录页面时长
     */
    private fun loadLoginUser() {
        // pageDurationHelper is lateinit and is first set in onResume, so onPause and the click
        // paths find it set.
        DetailAppLog.logPageDuration(pageDurationHelper.stop())
    }

    private val commentCallback = object : CommentDialogFragment.CommentDismissListener {
        override fun onDismiss() {
            hideControls()
        }
    }
}
