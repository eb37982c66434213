/*
 * Plays a 400 ms collapse on one item view that shrinks its height to zero, scales it to half size
 * and fades it out. reset stops a running collapse and restores scale, alpha and a wrap-content
 * height.
 */
package com.evsaria.android.uikit.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/**
 * item collapse animation for item ui hiding, playing item gone.
 */
class ItemCollapseAnimator(private val itemView: View) : ValueAnimator() {

    private var startHeight: Int = 0

    init {
        addUpdateListener { animation ->
            applyFraction(animation.animatedFraction, true)
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The height is captured when the animation starts, not at construction, so the
                // item's current laid-out height is used.
                startHeight = itemView.height
            }
        })

        interpolator = Interpolators.easeOutExpo()
        duration = 400
        setFloatValues(0f, 1f)
    }

    /**
     * 缩小动画，同时收缩高度、缩小、透明度变为0，
     * 其中 applyHeight 用来表示是否设置自身高度来执行动画
     */
    private fun applyFraction(fraction: Float, applyHeight: Boolean) {
        itemView.layoutParams?.takeIf { applyHeight }?.let {
            // With startHeight 200 and fraction 0.25 this gives height 150, scale 0.875 and alpha
            // 0.75; at fraction 1 the view is 0 tall, at half scale and fully transparent.
            it.height = (startHeight * (1 - fraction)).toInt()
            itemView.requestLayout()
        }
        itemView.scaleX = 1 - 0.5f * fraction
        itemView.scaleY = 1 - 0.5f * fraction
        itemView.alpha = 1 - fraction
    }

    /**
     * 复位函数，正在执行缩小动画时立即停止并复位，重置所有属性为缩小动画初始状态
     */
    fun reset() {
        if (isStarted) {
            end()
        }
        // Passing false leaves the height alone, and the step below sets it to WRAP_CONTENT rather
        // than back to startHeight.
        applyFraction(0f, false)
        itemView.layoutParams?.takeIf { it.height != ViewGroup.LayoutParams.WRAP_CONTENT }?.let {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.requestLayout()
        }
    }
}
