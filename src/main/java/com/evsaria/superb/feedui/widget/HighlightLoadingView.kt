/*
 * Shows a loading placeholder over which a highlight band sweeps from left to right while the view
 * is attached and visible. The init block inflates the layout and adds a 400dp-wide highlight
 * child parked just off the left edge, and the lazy animator drives that child's translationX.
 * Attaching or a visibility change to visible starts the animator, while detaching or hiding
 * cancels it. Cancelling puts the highlight back in its parked spot.
 */
package com.evsaria.superb.feedui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.evsaria.common.utility.UIUtils
import com.evsaria.superb.feedui.R

class HighlightLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var highlightView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.feedui_loading_placeholder, this, true)
        highlightView = View(context)
        addView(highlightView, UIUtils.dip2Px(context, 400F).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        highlightView.setBackgroundResource(R.drawable.feedui_bg_loading_highlight)
        // addView above has already set the layout params, so this puts the highlight's right edge
        // on the view's left edge, out of sight.
        highlightView.translationX = -1F * (highlightView.layoutParams?.width ?: 0)
        setBackgroundResource(R.color.c7)
    }

    // Sweeps the highlight from just off the left edge across the full screen width, repeating forever.
    private val highlightAnim by lazy {
        ValueAnimator.ofFloat(
            0F,
            1F
        ).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            // Moves linearly from -w to screenWidth; with a 1080px screen and w = 1200px, fraction
            // 0.5 gives 2280 * 0.5 - 1200 = -60.
            addUpdateListener { anim ->
                highlightView.translationX =
                    (highlightView.resources.displayMetrics.widthPixels + (highlightView.layoutParams?.width ?: 0)) * anim.animatedFraction - (highlightView.layoutParams?.width
                                                                                                                                 ?: 0)
            }
            addListener(object : AnimatorListenerAdapter() {
                // cancel() also ends the animator, so stopping it resets the highlight rather than
                // freezing it mid-sweep.
                override fun onAnimationEnd(animation: Animator) {
                    highlightView.translationX =
                        -1F * (highlightView.layoutParams?.width ?: 0)
                }
            })
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // visibility belongs to changedView, which may be an ancestor, so this view's own flag
        // must also be VISIBLE before the sweep plays.
        if (visibility == View.VISIBLE && this.visibility == View.VISIBLE) {
            updateHighlightAnim(true)
        } else {
            updateHighlightAnim(false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateHighlightAnim(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateHighlightAnim(false)
    }

    private fun updateHighlightAnim(play: Boolean) {
        if (play) {
            // The guard keeps a second play request from restarting a running sweep at fraction 0.
            if (!highlightAnim.isStarted) {
                highlightAnim.start()
            }
        } else {
            highlightAnim.cancel()
        }
    }

    /**
     * Every touch is intercepted and then consumed, so children never receive it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}
