/*
 * A horizontal scrolling strip with one tab per ViewPager page, labelled from the adapter when it
 * implements CategoryItemProvider. One observer listens to the pager and its adapter. While a page
 * is dragged, each offset blends scale and colour between the outgoing and incoming tab and
 * scrolls the strip to keep them in view. When the pager settles, selectTab snaps the result.
 * lastScrollX and positionOffset are the shared scroll baseline, reset whenever a swipe starts,
 * settles or a tab is snapped into view. Nothing is shown until setViewPager attaches a pager, and
 * touches on the strip are blocked while the pager moves.
 */
package com.evsaria.superb.feedui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.repo.bean.CategoryItem

/**
 * 首页tabs指示器
 */
class CategoryTabStrip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Unselected tabs are drawn at 0.8 of full size. The duration is in milliseconds for a full
     * 0.8 to 1.0 change, and shorter changes get a proportional share.
     */
    companion object {
        private val TAG = CategoryTabStrip::class.java.simpleName
        private const val TAB_SCALE_MAX = 1.0f
        private const val TAB_SCALE_MIN = 0.8f
        private const val PAGE_SCROLL_ANIMATION_DURATION = 100
    }

    /**
     * Receives the clicked tab's index. The strip does not change the pager itself, so the new
     * selection only shows once the pager reports the page change.
     */
    interface CategoryTabListener {
        fun onTabSelected(index: Int)
    }

    /**
     * The pager adapter must implement this to get labels; otherwise syncTabCount still creates
     * the tabs but updateTabs leaves them empty.
     */
    interface CategoryItemProvider {
        fun getCategoryItem(index: Int): CategoryItem
    }

    /**
     * Child i of this layout is the tab for page i.
     */
    private val tabContainer: LinearLayout
    private var viewPager: ViewPager? = null
    private var tabListener: CategoryTabListener? = null

    init {
        tabContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // A HorizontalScrollView takes a single direct child, so all tabs live inside
        // tabContainer.
        addView(tabContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        tabContainer.gravity = Gravity.START or Gravity.CENTER
    }

    private var lastScrollX = 0//滚动容器开始滚动前的scrollX
    private var positionOffset: Float = 0f//filter的positionOffset响应是单次递增的
    private var touchEnabled = true//手势开关
    /**
     * Set by a tab click and cleared by the next selectTab call, so it affects exactly one
     * selection.
     */
    private var suppressScroll = false//由点击tab引起的页面切换，需动画过渡
    private val recycledViews = ArrayList<View>()

    /**
     * Listeners move from the old pager to the new one, then handleAdapterSwap moves the data
     * observer and rebuilds the tabs. Passing null makes the adapter count 0, so every tab is
     * removed.
     */
    fun setViewPager(pager: ViewPager?) {
        val oldPager = viewPager
        viewPager = pager

        oldPager?.let {
            oldPager.removeOnPageChangeListener(pageObserver)
            oldPager.removeOnAdapterChangeListener(pageObserver)
        }
        pager?.let {
            pager.addOnPageChangeListener(pageObserver)
            pager.addOnAdapterChangeListener(pageObserver)
        }

        handleAdapterSwap(oldPager?.adapter, pager?.adapter)
    }

    fun setCategoryTabListener(listener: CategoryTabListener) {
        this.tabListener = listener
    }

    /**
     * 刷新或者创建tabs视图
     */
    private fun updateTabs() {
        // Runs before the null check so that a missing pager or adapter still clears the tabs.
        syncTabCount()

        val viewPager = viewPager ?: return
        val provider = viewPager.adapter
        if (provider is CategoryItemProvider && provider.count > 0) {
            val count = provider.count
            for (i in 0 until count) {
                val item = provider.getCategoryItem(i)
                // Every child is a TabView, because syncTabCount only adds TabViews and has just
                // matched the child count to count.
                val tabView = tabContainer.getChildAt(i) as TabView

                // The click listener is replaced on every refresh, and each one captures its own
                // index i.
                tabView.setOnClickListener {
                    suppressScroll = true
                    tabListener?.onTabSelected(i)
                }
                tabView.position = i

                tabView.tabName.text = item.listName
                applyTabStyle(
                    tabView,
                    if (i == viewPager.currentItem) TAB_SCALE_MAX else TAB_SCALE_MIN,
                    if (i == viewPager.currentItem) tabView.colorSelected else tabView.colorNormal
                )
            }
        }
    }

    /**
     * Extra tabs are removed from the front. For example, with a count of 3 and 5 children, the
     * first two children are removed. The remaining views keep stale labels and positions until
     * updateTabs rewrites them.
     */
    private fun syncTabCount() {
        val count = viewPager?.adapter?.count ?: 0
        val childCount = tabContainer.childCount

        when {
            count < childCount -> {
                repeat(childCount - count) {
                    recycledViews.add(tabContainer.getChildAt(0))
                    tabContainer.removeViewAt(0)
                }
            }
            count > childCount -> {
                repeat(count - childCount) {
                    tabContainer.addView(TabView(context))
                }
            }
        }
    }

    /**
     * The observer is moved before the rebuild so that a later notifyDataSetChanged on the new
     * adapter reaches onChanged and refreshes the tabs.
     */
    private fun handleAdapterSwap(oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
        oldAdapter?.unregisterDataSetObserver(pageObserver)
        newAdapter?.registerDataSetObserver(pageObserver)

        updateTabs()
    }

    /**
     * Resets prev and its neighbours to the small, normal style, then enlarges current and scrolls
     * it into view. The change is animated only when needScroll is true (from onPageSelected) and
     * a tab click set suppressScroll.
     */
    private fun selectTab(prev: Int, current: Int, needScroll: Boolean) {
        //重置前一个tab及其左右的tab
        val animate = needScroll && suppressScroll
        suppressScroll = false
        var tabView: TabView?
        for (i in prev - 1..prev + 1) {
            tabView =
                if (i != current && i >= 0 && i < tabContainer.childCount) tabContainer.getChildAt(i) as? TabView else null
            tabView?.let {
                it.animator?.cancel()

                if (animate) {
                    animateTabScale(it, TAB_SCALE_MIN)
                } else {
                    applyTabStyle(it, TAB_SCALE_MIN, it.colorNormal)
                }
            }
        }

        tabView =
            if (current >= 0 && current < tabContainer.childCount) tabContainer.getChildAt(current) as? TabView else null
        //当前tab回复原始字号，原始着色
        tabView?.let {
            it.animator?.cancel()

            if (animate) {
                animateTabScale(it, TAB_SCALE_MAX)
            } else {
                applyTabStyle(it, TAB_SCALE_MAX, it.colorSelected)
            }

            // Aligns the tab's hidden edge with the visible edge. For example, with contentWidth
            // 1000, scrollX 200 and a tab right edge of 1300, the new scrollX is 300.
            val newScrollX = when {
                it.right > scrollX + contentWidth -> it.right - contentWidth
                it.left < scrollX -> it.left
                else -> scrollX
            }
            if (newScrollX != scrollX) {
                if (animate) {
                    smoothScrollTo(newScrollX, 0)
                } else {
                    scrollTo(newScrollX, 0)
                }
                lastScrollX = scrollX
                positionOffset = 0f
            }
        }
    }

    /**
     * positionOffset递增， 0 > 1
     */
    private fun updateIndicator(prev: Int, index: Int, positionOffset: Float) {
        // Here index is the left page of the pair being scrolled, and positionOffset is the
        // fraction toward index+1. When prev > index, the swipe goes toward the lower page, so
        // progress is 1 - offset and tab index+1 is the outgoing one. For example, with prev 2,
        // index 1 and offset 0.7, moveOffset is 0.3: tab 2 scales to 0.94 and tab 1 to 0.86.
        var to = index
        if (tabContainer.childCount > 0 && to >= 0) {
            // An offset of 0, or the last tab, has no next tab to blend with, so it falls to the
            // else branch.
            if (positionOffset > 0 && to < tabContainer.childCount - 1) {//向前滑，向后滑
                var tabLeft: TabView?
                var tabRight: TabView?
                var moveOffset = positionOffset

                if (prev > index) {
                    moveOffset = 1 - positionOffset
                    tabLeft = tabContainer.getChildAt(index + 1) as? TabView
                    tabRight = tabContainer.getChildAt(index) as? TabView
                } else {
                    tabLeft = tabContainer.getChildAt(index) as? TabView
                    tabRight = tabContainer.getChildAt(index + 1) as? TabView
                }

                //缩小变细
                tabLeft?.let {
                    applyTabStyle(
                        it,
                        TAB_SCALE_MAX - (TAB_SCALE_MAX - TAB_SCALE_MIN) * moveOffset,
                        blendColor(it.colorSelected, it.colorNormal, moveOffset)
                    )

                    // If the outgoing tab is out of view, the strip jumps so that it is visible
                    // and records this as the new baseline.
                    val newScrollX = when {
                        it.right > contentWidth + scrollX -> it.right - contentWidth
                        it.left < scrollX -> it.left
                        else -> scrollX
                    }
                    if (newScrollX != scrollX) {
                        scrollTo(newScrollX, 0)
                        lastScrollX = scrollX
                        this.positionOffset = 0f
                    }
                }

                //放大变粗
                tabRight?.let {
                    applyTabStyle(
                        it,
                        TAB_SCALE_MIN + moveOffset * (TAB_SCALE_MAX - TAB_SCALE_MIN),
                        blendColor(it.colorNormal, it.colorSelected, moveOffset)
                    )

                    // The strip scroll follows progress from lastScrollX toward the position that
                    // reveals the incoming tab. For example, with lastScrollX 0, contentWidth
                    // 1000, a tab right edge of 1300 and moveOffset 0.5, the new scrollX is 150.
                    // The scroll only moves while progress exceeds the highest value recorded, so
                    // a finger moving back does not scroll the strip back.
                    val newScrollX = when {
                        moveOffset <= this.positionOffset -> scrollX
                        prev > index && it.left < scrollX -> lastScrollX - ((lastScrollX - it.left) * moveOffset).toInt()
                        prev <= index && it.right > contentWidth + scrollX -> lastScrollX + (((it.right - contentWidth - lastScrollX) * moveOffset).toInt())
                        else -> scrollX
                    }
                    if (newScrollX != scrollX) {
                        scrollTo(newScrollX, 0)
                    }
                }

                // Keeps the highest progress of this swipe for the check above.
                if (moveOffset > this.positionOffset) {
                    this.positionOffset = moveOffset
                }
            } else {
                this.positionOffset = 0f
                //没有偏移，直接选中index对应的tab
                (tabContainer.getChildAt(index) as? TabView)?.let {
                    applyTabStyle(it, TAB_SCALE_MAX, it.colorSelected)
                }
            }
        }
    }

    /**
     * A single instance is the data observer, adapter-change listener and page-change listener, so
     * registration and removal use this same object.
     */
    private val pageObserver = TabStripPageObserver()

    inner class TabStripPageObserver : DataSetObserver(), ViewPager.OnAdapterChangeListener,
        ViewPager.OnPageChangeListener {

        // Read by onInterceptTouchEvent to decide when touches may be re-enabled.
        var lastPageScrollState = 0
            private set
        // The page that was current when the swipe began; it is passed as prev to updateIndicator
        // and selectTab.
        private var currentPage = 0

        // On idle, the tabs are finalised without animation, from the page where the swipe began
        // to the pager's current page. Any other state blocks touches on the strip. Only dragging
        // and idle reset the page and scroll baseline, so during settling currentPage still names
        // the starting page.
        override fun onPageScrollStateChanged(scrollState: Int) {
            lastPageScrollState = scrollState
            if (lastPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                val tmp = currentPage
                currentPage = viewPager?.currentItem ?: 0

                selectTab(tmp, currentPage, false)
            } else {
                touchEnabled = false
            }

            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || scrollState == ViewPager.SCROLL_STATE_IDLE
            ) {
                currentPage = viewPager?.currentItem ?: 0

                lastScrollX = scrollX
                positionOffset = 0f
            }
        }

        // Callbacks while idle on the current page carry no movement and are ignored; anything
        // else drives the indicator.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int
        ) {
            if (lastPageScrollState != ViewPager.SCROLL_STATE_IDLE
                || currentPage != position
            ) {
                updateIndicator(currentPage, position, positionOffset)
            }
        }

        // Acts only when the last reported state is idle; otherwise the idle transition in
        // onPageScrollStateChanged finalises the tabs.
        override fun onPageSelected(position: Int) {
            if (lastPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                val tmp = currentPage
                currentPage = viewPager?.currentItem ?: 0

                lastScrollX = scrollX
                positionOffset = 0f
                selectTab(tmp, currentPage, true)
            }
        }

        // Fired by the adapter's notifyDataSetChanged, and rebuilds the tabs to match the new
        // count and labels.
        override fun onChanged() {
            updateTabs()
        }

        // Fired when the pager gets a new adapter. It moves the data observer, rebuilds the tabs
        // and restarts tracking from the pager's current page.
        override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?
        ) {
            handleAdapterSwap(oldAdapter, newAdapter)

            currentPage = this@CategoryTabStrip.viewPager?.currentItem ?: 0
            lastScrollX = scrollX
            positionOffset = 0f
        }
    }

    /**
     * The label is 20sp text, scaled between 0.8 and 1.0. Colour c4 is used for unselected tabs
     * and c3 for the selected one. The padding comes from a side-margin dimension.
     */
    class TabView(context: Context) : FrameLayout(context) {
        var position = 0
        val tabName: TextView
        val colorNormal = context.resources.getColor(R.color.c4)
        val colorSelected = context.resources.getColor(R.color.c3)
        var animator: Animator? = null
        /**
         * Written by applyTabStyle and read by onDraw for stroke width and by animateTabScale as
         * its start point.
         */
        var currentScale = 0f

        init {
            tabName = object : TextView(context) {
                override fun onDraw(canvas: Canvas) {
                    val paint = paint
                    val oldStyle = paint.style
                    val oldStrokeWidth = paint.strokeWidth

                    //按缩放比例加粗文字
                    paint.style = Paint.Style.FILL_AND_STROKE
                    // Stroke width grows linearly from 0.1 at scale 0.8 to 1.88 at scale 1.0, so
                    // the selected tab looks bolder.
                    paint.strokeWidth = 0.1f + 8.9f * (currentScale - TAB_SCALE_MIN)

                    super.onDraw(canvas)
                    paint.style = oldStyle
                    paint.strokeWidth = oldStrokeWidth  //恢复原来的画笔
                }
            }.apply {
                setTextSize(20f)
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER
                setShadowLayer(0f, 0f, 0f, colorNormal)
            }

            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            val margin = context.resources.getDimensionPixelSize(R.dimen.feedui_cell_part_margin_side)
            setPadding(margin, 0, margin, 0)
            addView(tabName)
        }
    }

    /**
     * Only the two end scales are animated; any other target does nothing. The duration is
     * proportional to the distance left: from 0.9 down to 0.8 takes 100 * 0.1 / 0.2 = 50 ms. The
     * animator is started through post, so it begins on a later turn of the main loop, and a
     * cancel before then stops it.
     */
    private fun animateTabScale(tabView: TabView, to: Float) {
        tabView.animator?.cancel()

        val start = tabView.currentScale

        if (start == to) {
            return
        }

        if (to == TAB_SCALE_MIN) {
            val animator = ValueAnimator.ofFloat(start, to)
            animator.addUpdateListener {
                // The scale is computed from animatedFraction rather than animatedValue, which
                // follows the same linear path from start to the end scale.
                val scale = start - (start - TAB_SCALE_MIN) * animator.animatedFraction
                val color =
                    blendColor(tabView.colorSelected, tabView.colorNormal, animator.animatedFraction)
                applyTabStyle(tabView, scale, color)
            }
            animator.duration =
                (PAGE_SCROLL_ANIMATION_DURATION * (start - TAB_SCALE_MIN) / (TAB_SCALE_MAX - TAB_SCALE_MIN)).toLong()
            tabView.animator = animator
            tabView.post { tabView.animator?.start() }
        } else if (to == TAB_SCALE_MAX) {
            val animator = ValueAnimator.ofFloat(start, to)
            animator.addUpdateListener {
                val scale = start + (TAB_SCALE_MAX - start) * animator.animatedFraction
                val color = blendColor(tabView.colorNormal, tabView.colorSelected, animator.animatedFraction)
                applyTabStyle(tabView, scale, color)
            }
            animator.duration =
                (PAGE_SCROLL_ANIMATION_DURATION * (TAB_SCALE_MAX - start) / (TAB_SCALE_MAX - TAB_SCALE_MIN)).toLong()
            tabView.animator = animator
            tabView.post { tabView.animator?.start() }
        }
    }

    /**
     * Scaling the TextView rather than the TabView leaves the tab's padding and layout width
     * unchanged. setTextColor redraws the label, so onDraw picks up the new currentScale.
     */
    private fun applyTabStyle(tabView: TabView, scale: Float, color: Int) {
        tabView.currentScale = scale
        tabView.tabName.scaleX = scale
        tabView.tabName.scaleY = scale
        tabView.tabName.setTextColor(color)
    }

    /**
     * The visible width inside the padding, compared against scrollX to test whether a tab is
     * fully shown.
     */
    private val contentWidth: Int
        get() = width - paddingStart - paddingEnd

    /**
     * Blends each channel linearly: fraction 0 gives color1 and 1 gives color2. toInt truncates,
     * so halfway between 0 and 255 gives 127.
     */
    private fun blendColor(color1: Int, color2: Int, fraction: Float): Int {
        return Color.argb(
            (Color.alpha(color1) * (1 - fraction) + Color.alpha(color2) * fraction).toInt(),
            (Color.red(color1) * (1 - fraction) + Color.red(color2) * fraction).toInt(),
            (Color.green(color1) * (1 - fraction) + Color.green(color2) * fraction).toInt(),
            (Color.blue(color1) * (1 - fraction) + Color.blue(color2) * fraction).toInt()
        )
    }

    /**
     * While touch is disabled, every event is intercepted so tab clicks never reach the children.
     * Touch is re-enabled on the next ACTION_DOWN once the pager is idle.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (ev == null) {
            false
        } else {
            if (ev.action == MotionEvent.ACTION_DOWN && !touchEnabled && pageObserver.lastPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                touchEnabled = true
            }

            !touchEnabled || super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * While touch is disabled, events are consumed without scrolling the strip.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return !touchEnabled || super.onTouchEvent(ev)
    }
}
