/*
 * Shows a looping Lottie loading animation inside a caller-supplied parent and hides it again,
 * tracking whether it is shown. The first show inflates the loading layout and keeps the Lottie
 * view, and later shows only resize and restart it. hide must follow at least one show, because
 * the lateinit fields are unset until then.
 */
package com.evsaria.android.uikit.animation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.evsaria.android.uikit.R
import com.evsaria.common.utility.UIUtils

/**
 * 通用的loading动画
 */
class CommonLoadingAnimator{
    enum class AnimType {
        ANIM_LARGE,
        ANIM_SMALL
    }

    private lateinit var mLottieAnim: LottieAnimationView
    private var showing: Boolean = false
    private lateinit var mAnimView:View

    private fun createAnim(context: Context, parent: ViewGroup, type: AnimType) {
        // Inflation happens once per instance, so later calls, even with a different parent, reuse
        // the views from the first call.
        if (!this::mAnimView.isInitialized) {
            // With attachToRoot true, inflate returns the parent itself, so mAnimView holds the
            // parent and the lookup below searches all of it.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_loading_anim, parent, true)
            mAnimView = view
            mLottieAnim = view.findViewById<View>(R.id.lottie_icon) as LottieAnimationView
        }
        val animParams = mLottieAnim.layoutParams as FrameLayout.LayoutParams
        animParams.height = UIUtils.dip2Px(context, if (type == AnimType.ANIM_LARGE) 64f else 48f).toInt()
        animParams.width = animParams.height
        mLottieAnim.layoutParams = animParams
        mLottieAnim.setAnimation("logo_loading.json")
        mLottieAnim.playAnimation()
        mLottieAnim.repeatCount = LottieDrawable.INFINITE
        mLottieAnim.alpha = 0.1f
        mLottieAnim.visibility = View.VISIBLE
        this.showing = true
    }

    fun isShowing() = showing

    @JvmOverloads
    fun show(context: Context, parent: ViewGroup, animType: AnimType = AnimType.ANIM_LARGE) {
        createAnim(context, parent, animType)
    }

    fun showLarge(context: Context, parent: ViewGroup) = show(context, parent, AnimType.ANIM_LARGE)

    fun hide() {
        mLottieAnim.pauseAnimation()
        mLottieAnim.visibility = View.GONE
        showing = false
    }

}
