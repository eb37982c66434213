/*
 * Switches an activity between fullscreen and normal display. Entering fullscreen turns off the
 * status bar tint, sets FLAG_FULLSCREEN and zeroes rootView's top margin. Leaving clears the flag,
 * turns the tint back on and restores a top margin equal to the status bar height so the content
 * starts below the bar. The tint manager is taken from the activity once, at construction.
 */
package com.evsaria.android.detail.action

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.evsaria.ies.uikit.base.AbsActivity
import com.evsaria.ies.uikit.statusbar.StatusBarTintManager
import com.evsaria.ies.uikit.statusbar.StatusBarUtils

class FullscreenController(private val activity: AbsActivity, private val rootView: View) {
    private val tintManager: StatusBarTintManager = activity.tintManager

    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            enterFullscreen()
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            tintManager.setTintEnabled(true)
            setViewTopMargin(false, rootView)
        }
    }

    fun setStatusBarColor(color: Int) {
        tintManager.setTintColor(color)
    }

    private fun enterFullscreen() {
        tintManager.setTintEnabled(false)
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setViewTopMargin(true, rootView)
    }

    private fun setViewTopMargin(fullscreen: Boolean, view: View?) {
        if (view == null) return
        // rootView's layout params must be MarginLayoutParams, or this cast throws a
        // ClassCastException.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        if (fullscreen) {
            params.topMargin = 0
        } else {
            params.topMargin = StatusBarUtils.getStatusBarHeight(view.context)
        }
        // Reassigning layoutParams makes the view request a new layout so the margin change takes
        // effect.
        view.layoutParams = params
    }
}
