/*
 * A RecyclerView that measures frame rate while scrolling, consumes some touch-down events and
 * forwards offsetTopAndBottom calls to a listener. Every constructor installs a scroll listener
 * that opens a measuring window when scrolling starts and closes it on idle. onDraw counts frames,
 * and trackFps turns the count into a sample roughly every 100 ms. On idle, reportFps averages the
 * samples and hands them to the FpsListener. The time and position of the last ACTION_DOWN are
 * kept, so dispatchTouchEvent can consume a quick second down.
 */
package com.evsaria.android.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.evsaria.common.utility.Logger
import kotlin.math.abs
import kotlin.math.sqrt

class ObservableRecyclerView : RecyclerView {
    private var lastTouchTime: Long = 0
    private var lastTouchX: Float = 0.toFloat()
    private var lastTouchY: Float = 0.toFloat()
    private var doubleTapEnabled = true
    private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    /**
     * Set from the scaled touch slop in initScrollListener; the minimum distance two close-in-time
     * downs must be apart for the second to be consumed.
     */
    private var touchSlop: Double = 0.0

    /**
     * 帧率上报中的列表类型
     */
    var listType = ""

    private var fpsListener: FpsListener? = null
    private var lastFpsTrackTime: Long = 0

    /**
     * 当前滑动开始时间
     */
    private var scrollStartTime: Long = System.currentTimeMillis()
    /**
     * 滑动结束时间
     */
    private var scrollEndTime: Long = System.currentTimeMillis()
    /**
     * 滚动是否开始
     */
    private var isScrolling = false
    /**
     * One fps value per trackFps window of the current scroll, emptied after each report.
     */
    private val fpsSamples = ArrayList<Float>()
    private var drawCount: Int = 0

    private var offsetTopAndBottomListener: OffsetTopAndBottomListener? = null

    constructor(context: Context) : super(context) {
        initScrollListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initScrollListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initScrollListener()
    }

    fun setOffsetTopAndBottomListener(offsetTopAndBottomListener: OffsetTopAndBottomListener) {
        this.offsetTopAndBottomListener = offsetTopAndBottomListener
    }

    fun setFpsListener(listener: FpsListener) {
        fpsListener = listener
    }

    private fun initScrollListener() {
        val vc: ViewConfiguration = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop.toDouble()
        doubleTapEnabled = true

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Logger.i("ObservableRecyclerView", "onScrollStateChanged state = $newState")
                // Only the first non-idle state of a scroll resets the start time and draw count,
                // so a change from dragging to settling stays in one window.
                if (newState != SCROLL_STATE_IDLE) {
                    if (!isScrolling) {
                        scrollStartTime = System.currentTimeMillis()
                        isScrolling = true
                        drawCount = 0

                    }
                } else {
                    scrollEndTime = System.currentTimeMillis()
                    reportFps()
                    isScrolling = false
                    // Resetting to 0 makes the next scroll's first sample measure from its own
                    // scrollStartTime.
                    lastFpsTrackTime = 0
                }
            }
        })
    }

    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        offsetTopAndBottomListener?.onOffsetChanged(offset)
    }

    private fun trackFps() {
        val interval = System.currentTimeMillis() - (if (lastFpsTrackTime == 0L) scrollStartTime else lastFpsTrackTime)
        // Draws keep adding up until at least 100 ms have passed, so each sample covers at least
        // that span.
        if (interval >= 100) {
            Logger.i("ObservableRecyclerView", "trackFps drawNum = $drawCount")
            // Example: 12 draws over 120 ms give 12 * 1000 / 120 = 100.
            val fps = drawCount * 1000F / interval
            Logger.i("ObservableRecyclerView", "trackFps fps = $fps, interval is $interval")
            fpsSamples.add(fps)
            drawCount = 0
            lastFpsTrackTime = System.currentTimeMillis()
        }
    }

    private fun reportFps() {
        var isFpsBelow30 = false
        val interval = scrollEndTime - scrollStartTime
        // Scrolls under 100 ms or with no samples report nothing, though the samples are still
        // cleared below. Example: samples 60, 25 and 50 average 45, and the flag is 1 because 25
        // is below 30.
        if (interval >= 100 && !fpsSamples.isEmpty()) {
            var sumFps = 0F
            fpsSamples.forEach { fps ->
                sumFps += fps
                if (fps < 30) isFpsBelow30 = true
            }
            val averageFps = sumFps / fpsSamples.size
            Logger.i("ObservableRecyclerView", "average trackFps fps = $averageFps")
            if (averageFps > 0) {
                fpsListener?.onFpsReported(averageFps, if (isFpsBelow30) 1 else 0, hashMapOf("fps_distribution" to fpsSamples.toString(),
                    "scroll_duration" to interval.toString(), "list_type" to listType))
            }
        }
        fpsSamples.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only frames drawn between scroll start and idle are counted.
        if (isScrolling) {
            drawCount++
            trackFps()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val ret: Boolean
        if (doubleTapEnabled) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                ret = run {
                    val time = SystemClock.uptimeMillis()
                    val x = ev.x
                    val y = ev.y
                    val distance = distance(x, y, lastTouchX, lastTouchY)
                    // A down is consumed when it comes within the double-tap timeout of the
                    // previous down and at least touchSlop away from it. For example, with a 300
                    // ms timeout and a slop of 16, a down 200 ms later and 40 px away is consumed.
                    // Time and position are stored for every down, consumed or not.
                    val result = time - lastTouchTime < doubleTapTimeout && distance >= touchSlop
                    lastTouchTime = time
                    lastTouchX = x
                    lastTouchY = y
                    result
                }
            } else if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // Any extra finger going down is consumed while this handling is enabled.
                ret = true
            } else {
                ret = false
            }
        } else {
            ret = false
        }
        // Consumed events never reach super, so neither the list nor its children receive them.
        return ret || super.dispatchTouchEvent(ev)
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val diffX = abs(x2 - x1)
        val diffY = abs(y2 - y1)
        return sqrt((diffX * diffX + diffY * diffY).toDouble())
    }

    interface OffsetTopAndBottomListener {
        fun onOffsetChanged(offset: Int)
    }

    interface FpsListener {
        fun onFpsReported(fps: Float, isFpsBelow30: Int, extra: HashMap<String, Any>)
    }

    companion object

}
