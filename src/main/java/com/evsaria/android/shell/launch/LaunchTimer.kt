/*
 * Measures app launch time in process-wide companion state, with instance methods delegating to it
 * for Java callers. initLaunchTime stamps the start once and schedules a main-thread check 3 s
 * later that sets flag one if markFinished has not been called. finalDuration turns that stamp
 * into a duration once. reportLaunchTime sends durations of 1 to 5000 ms to MonitorReporter under
 * "launch_time". hasAnyFlag reports whether flag one or flag two is set.
 */
package com.evsaria.android.shell.launch

import android.os.Handler
import android.os.Looper
import com.evsaria.common.utility.Logger

class LaunchTimer {

    // The instance API Java callers use, on the companion's state: the first activity starts
    // the clock, and reset marks the launch reported.
    fun onActivityCreated() = initLaunchTime()

    fun isReported() = finished

    fun record(key: String, time: Long) = reportLaunchTime(key, time)

    fun getTotalTime() = finalDuration

    fun reset() = markFinished()

    companion object {
        @JvmField
        val instance = LaunchTimer()
        private var stateFlags: Int = 0
        private var finished: Boolean = false
        var launchStartTime = -1L
            private set
        private var launchDuration = -1L

        // Yields the launch duration only on the first call and only if it lies in (0, 5000] ms; otherwise 0.
        val finalDuration: Long
            get() {
                // This computes only when no duration is cached and a start exists. With a start
                // of 1000 and a current time of 3500, it returns 2500 and caches it, so later
                // calls return 0. A result of 0 or over 5000 is reset to -1, and the next call
                // recomputes from the same start.
                if (launchDuration == -1L && launchStartTime != -1L) {
                    launchDuration = System.currentTimeMillis() - launchStartTime
                    if (launchDuration <= 5000L && launchDuration > 0L) {
                        return launchDuration
                    }
                    launchDuration = -1L
                    return 0L
                }
                return 0L
            }

        fun initLaunchTime() {
            // Only the first call stamps the start, so later activities don't move it.
            if (launchStartTime == -1L) {
                launchStartTime = System.currentTimeMillis()
                Logger.d("launchTime", "initLaunchTime time : " + launchStartTime)
                val h = Handler(Looper.getMainLooper())
                // Posting to the main looper runs the check on the main thread 3000 ms after the
                // first call, even if that call came from another thread.
                h.postDelayed({
                    if (!finished) {
                        addFlagOne()
                    }
                }, 3000L)
            }
        }

        fun markFinished() {
            finished = true
        }

        private fun hasFlag(flag: Int): Boolean {
            // `and` is an infix call, which binds tighter than !=, so this tests (stateFlags and
            // flag) != 0.
            return stateFlags and flag != 0
        }

        fun addFlagOne() {
            stateFlags = stateFlags or (1 shl 0)
        }

        fun addFlagTwo() {
            stateFlags = stateFlags or (1 shl 1)
        }

        fun hasAnyFlag(): Boolean {
            return hasFlag(1) || hasFlag(2)
        }

        fun reportLaunchTime(key: String, time: Long) {
            // The range is inclusive, so zero, negative values and anything over 5000 ms are
            // dropped without reporting.
            if (time in 1..5000) {
                val params = hashMapOf<String, Any>()
                params[key] = time
                MonitorReporter.reportDurationExtra("launch_time", params, null)
            }
        }
    }
}
