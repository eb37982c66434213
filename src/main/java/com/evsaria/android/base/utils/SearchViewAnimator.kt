/*
 * Keeps a search view reference, a translation-Y animator for it, and the platform touch slop;
 * both are built lazily on first access, so searchView must be set before either is read.
 */
package com.evsaria.android.base.utils

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewConfiguration
import com.evsaria.android.uikit.animation.Interpolators

class SearchViewAnimator {

    companion object {

        private val TAG = SearchViewAnimator::class.java.simpleName
    }

    private var searchView: View? = null

    /**
     * Binds to whatever searchView holds on first access; assigning a different view later does
     * not retarget this animator.
     */
    private val searchViewAnim by lazy {
        ObjectAnimator.ofFloat(searchView, View.TRANSLATION_Y, 0f).apply {
            interpolator = Interpolators.easeOutExpo()
        }
    }

    private val touchSlop by lazy {
        ViewConfiguration.get(searchView!!.context).scaledTouchSlop
    }
}
