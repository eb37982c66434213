/*
 * Receives frame-rate samples from an ObservableRecyclerView, logs each one and passes it to
 * MonitorReporter under the key "super_feed_fps".
 */
package com.evsaria.superb.feedui.util

import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.android.uikit.widget.ObservableRecyclerView
import com.evsaria.common.utility.Logger

import java.util.HashMap

object FeedFpsReporter : ObservableRecyclerView.FpsListener {
    @JvmField val instance = this


    override fun onFpsReported(fps: Float, drawCount: Int, extra: HashMap<String, Any>) {
        Logger.d("FeedFpsMonitorHelper", "feed fps is " + fps)
        // drawCount and extra are passed on unchanged.
        MonitorReporter.reportStatusDuration("super_feed_fps", drawCount, fps, extra)
    }

}
