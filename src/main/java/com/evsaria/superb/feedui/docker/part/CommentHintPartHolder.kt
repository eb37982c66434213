/*
 * Shows a comment hint under a feed cell and expands it into view when the cell's visibility
 * callbacks fire. The constructor registers the holder as a VisibilityListener, so onShow, onHide
 * and onDestroy are called from outside. bind must run first, because it supplies the context, the
 * item and hasComments that those callbacks read. onShow animates the hint in once and records the
 * item with FeedCellState, and onHide schedules onShow after a delay.
 */
package com.evsaria.superb.feedui.docker.part

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell
import com.evsaria.android.uikit.animation.Interpolators
import com.evsaria.android.utils.ItemComponentRegistry
import com.evsaria.common.utility.Logger
import com.evsaria.superb.dockerbase.context.ControllerContext
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.docker.part.callback.VisibilityListener
import com.evsaria.superb.feedui.widget.FeedCellClickListener
import com.evsaria.superb.i_feedui.docker.controller.FeedCellDetailOpener
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter
import com.evsaria.superb.i_feedui.docker.controller.FeedCellState

class CommentHintPartHolder(itemView: View, registry: ItemComponentRegistry?) : VisibilityListener {
    private var context: ControllerContext? = null
    private var feedItem: FeedItem? = null
    /**
     * onHide posts this with a 3000 ms delay. It re-checks shouldShowHint when it runs, because a
     * rebind or an earlier onShow may have changed the state during the wait.
     */
    private val hideRunnable: Runnable = Runnable {
        if (shouldShowHint()) {
            onShow()
        }
    }
    private var hasComments = false
    lateinit var commentHintAnim: ValueAnimator
    private val hintView: TextView = itemView.findViewById<TextView>(R.id.feedui_tv_part_bottom_comment_hint)!!

    init {
        registry?.register(VisibilityListener::class.java, this)
    }

    fun bind(context: ControllerContext, feedCell: AbsFeedCell) {
        this.context = context
        feedItem = (feedCell as? ItemFeedCell)?.feedItem
        // The hint is set up only when the cell carries a FeedItem and a FeedCellDetailOpener
        // exists, since a click needs the opener. Otherwise the code below makes it gone and
        // unclickable, with hasComments false.
        if (feedItem != null && hasDependency()) {
            hasComments = feedItem!!.comments?.isNotEmpty() ?: false
            // An item that onShow already passed to markDisliked comes back visible at once. That
            // visibility makes shouldShowHint false, so the hint is not animated again. A null
            // itemId is checked as -1.
            hintView.visibility = if ((context.getController(FeedCellState::class.java) as? FeedCellState)?.isDisliked(feedItem?.itemId ?: -1L) == true) View.VISIBLE else View.GONE
            hintView.animate().cancel()
            hintView.alpha = 1.0f
            hintView.setOnClickListener(object : FeedCellClickListener(feedCell) {
                override fun doClick(v: View) {
                    val detailOpener = context.getController(FeedCellDetailOpener::class.java) as? FeedCellDetailOpener
                    if (detailOpener != null) {
                        val location = intArrayOf(0, 0)
                        // The hint's vertical screen position is passed to openDetail as its
                        // second argument.
                        hintView.getLocationOnScreen(location)
                        detailOpener.openDetail(feedCell.cellId, location[1], null)
                    } else {
                        Logger.e("SuperbMonitor", "dependency missing: " + FeedCellDetailOpener::class.java.simpleName)
                    }
                }
            })
            return
        }
        hintView.visibility = View.GONE
        hintView.setOnClickListener(null)
        hasComments = false
    }

    override fun onShow() {
        var feedItem2: FeedItem?
        if (shouldShowHint()) {
            hintView.visibility = View.VISIBLE
            // A view that has not been laid out reports 0. Mode 0 is MeasureSpec.UNSPECIFIED, so
            // measuring yields the natural height to grow towards.
            if (hintView.measuredHeight <= 0) {
                hintView.measure(View.MeasureSpec.makeMeasureSpec(hintView.measuredWidth, 0), View.MeasureSpec.makeMeasureSpec(hintView.measuredHeight, 0))
            }
            val b = hintView.measuredHeight
            // When no positive height can be measured, the expand step is skipped and only the
            // fade below runs.
            if (b > 0) {
                if (!::commentHintAnim.isInitialized) {
                    commentHintAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
                    commentHintAnim.setInterpolator(Interpolators.easeInOutSine())
                    commentHintAnim.setDuration(180)
                    // Grows the hint's height from 0 to its measured height
                    commentHintAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
                        var layoutParams1: ViewGroup.LayoutParams? = hintView.layoutParams
                        if (layoutParams1 != null) {
                            layoutParams1.height = (animator.animatedFraction * b.toFloat()).toInt()
                            hintView.requestLayout()
                        }
                    })
                }
                // The height is reset to 0 before each start, so every run grows from collapsed
                // even if a previous run was cut off.
                commentHintAnim.cancel()
                var layoutParams: ViewGroup.LayoutParams? = hintView.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = 0
                    hintView.requestLayout()
                }
                commentHintAnim.start()
            }
            hintView.animate().cancel()
            hintView.alpha = 0.0f
            hintView.animate().setDuration(100).alpha(1.0f)
            feedItem2 = feedItem
            if (feedItem2 != null) {
                (context?.getController(FeedCellState::class.java) as? FeedCellState)?.markDisliked(feedItem2.itemId)
                (context?.getController(FeedCellPresenter::class.java) as? FeedCellPresenter)?.sendShowEvent(feedItem2.requestId, feedItem2.itemId)
            }
        }
    }

    /**
     * This is true only when the item has comments, the hint is not yet visible and the opener
     * exists. Because onShow makes the hint visible, it runs at most once per binding.
     */
    fun shouldShowHint(): Boolean = hasComments && hintView.visibility != View.VISIBLE && hasDependency()

    private fun hasDependency(): Boolean = (context?.getController(FeedCellDetailOpener::class.java) as? FeedCellDetailOpener) != null

    override fun onHide() {
        if (shouldShowHint()) {
            hintView.postDelayed(hideRunnable, 3000)
        }
    }

    override fun onDestroy() {
        if (shouldShowHint()) {
            hintView.removeCallbacks(hideRunnable)
        }
    }
}
