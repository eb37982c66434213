/*
 * Passes clicks on to onThrottledClick only when more than intervalMs, 300 ms by default, has
 * passed since the last accepted click. Clicks with a null view are dropped.
 */
package com.evsaria.android.uikit.widget

import android.os.SystemClock
import android.view.View

abstract class ThrottledClickListener(private var intervalMs: Long = 300L) : View.OnClickListener {
    private var lastClickTime: Long = 0L

    fun isIntervalElapsed(): Boolean {
        return SystemClock.uptimeMillis() - lastClickTime > intervalMs;
    }

    /**
     * With 300 ms, clicks at 1000, 1200 and 1400 ms fire, drop, fire, because only accepted clicks
     * update lastClickTime.
     */
    override fun onClick(v: View?) {
        if (v != null && isIntervalElapsed()) {
            lastClickTime = SystemClock.uptimeMillis()
            onThrottledClick(v);
        }
    }

    abstract fun onThrottledClick(v: View)

    companion object
}
