/*
 * Drives the Lottie icon and label animations of the main tabs, looked up through MainTabManager
 * by tag. Compositions are loaded from assets once, cached by file path, and applied to a tab icon
 * through loadAnimation, which also cancels any load still pending for that path. selectTab moves
 * the chosen tab to progress 0 and every other tab to progress 1. onScrolled flips the home tab
 * between its normal and refresh look once the scroll passes two screen heights. setLocked can
 * stop that flip into refresh, and release drops all pending loads and cached compositions.
 */
package com.evsaria.android.base.utils

import android.content.Context
import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.evsaria.android.base.R
import com.evsaria.android.uikit.base.MainTabManager

class TabAnimationController(private val context: Context) {

    private var isRefreshing: Boolean = false
    private var isLocked: Boolean = false
    /**
     * Pixel height of the display, used only as the refresh threshold in onScrolled.
     */
    private val screenHeight: Int

    /**
     * Finished compositions keyed by asset path, so later loads of the same file can be applied at
     * once.
     */
    private val compositionMap = HashMap<String, LottieComposition>()
    /**
     * Load tasks keyed by asset path; a newer load of the same path cancels the older one before
     * it can apply its result.
     */
    private val taskMap = HashMap<String, Cancellable>()

    /**
     * Warms the cache with all four assets and no view, so later tab switches usually find a
     * cached composition.
     */
    init {
        screenHeight = context.resources.displayMetrics.heightPixels
        loadAnimation(null, "lottie/home_tab_unselect_anim.json")
        loadAnimation(null, "lottie/profile_tab_unselect_anim.json")
        loadAnimation(null, "lottie/home_icon_to_refresh_anim.json")
        loadAnimation(null, "lottie/refresh_tab_unselect_anim.json")
    }

    /**
     * Cancels an earlier pending load for this file first, so only the latest requested view
     * receives the composition.
     */
    private fun loadAnimation(lottieAnimationView: LottieAnimationView?, file: String) {
        val remove = taskMap.remove(file)
        remove?.cancel()
        // A cached composition is only used when there is a view to apply it to; otherwise it is loaded again
        compositionMap[file]?.let { cached ->
            lottieAnimationView?.apply {
                imageAssetsFolder = "lottie/"
                setComposition(cached)
            }
        } ?: run {
            // The callback ignores a null composition; otherwise it applies the result to the
            // view, if one was given, and caches it.
            val task = LottieComposition.Factory.fromAssetFileName(context, file) { composition ->
                composition?.apply {
                    lottieAnimationView?.apply {
                        imageAssetsFolder = "lottie/"
                        setComposition(composition)
                    }
                    compositionMap[file] = composition
                }
            }
            task?.apply {
                taskMap[file] = task
            }
        }
    }

    /**
     * After this, any later loadAnimation call reads from assets again, since the cache is empty.
     */
    fun release() {
        taskMap.onEach {
            it.value.cancel()
        }
        taskMap.clear()
        compositionMap.clear()
    }

    /**
     * 滚动过程中改变首页tab的动画
     * @param distance y轴滚动距离
     */
    fun onScrolled(distance: Int) {
        // Example: with screenHeight 1920 the threshold is 3840, so a distance of -4000 gives
        // refresh true and -3000 gives false.
        val refresh = Math.abs(distance) > screenHeight * 2
        if (isRefreshing != refresh) {
            // The lock only blocks entering refresh; leaving refresh is always allowed.
            if (!isLocked || !refresh) {
                isRefreshing = refresh
                val tabHolder = MainTabManager.getInstance().getTabViewHolder("home")
                loadAnimation(tabHolder?.icon, "lottie/home_icon_to_refresh_anim.json")
                updateTabText(tabHolder, isRefreshing, false)
                // The same composition plays forward into the refresh icon and backward out of it.
                if (isRefreshing) {
                    tabHolder.icon.apply {
                        speed = 1f
                        playAnimation()
                    }
                } else {
                    tabHolder.icon.apply {
                        speed = -1f
                        playAnimation()
                    }
                }
            }
        }
    }

    /**
     * tab 切换时候的动画
     * @param selectTab 选中的 tab
     * @param initialize 是否是初始化
     */
    fun selectTab(
        selectTab: String,
        initialize: Boolean
    ) {
        // Does nothing when the manager has no holder for this tag.
        MainTabManager.getInstance().getTabViewHolder(selectTab)?.apply {
            icon.cancelAnimation()
            when (selectTab) {
                "home" -> {
                    // While refreshing, the home tab keeps its refresh-styled asset rather than
                    // the normal home one.
                    loadAnimation(icon, if (isRefreshing) "lottie/refresh_tab_unselect_anim.json" else "lottie/home_tab_unselect_anim.json")
                    updateTabText(this, isRefreshing, initialize)
                }
                "mine" -> {
                    loadAnimation(icon, "lottie/profile_tab_unselect_anim.json")
                }
            }

            // Progress 0 is the selected look; on first setup it is set directly, otherwise the
            // animation is played in reverse to reach it.
            if (initialize) {
                icon.progress = 0f
            } else {
                icon.speed = -1f
                icon.playAnimation()
            }
            updateTabTextColor(this, true, initialize)

            // Runs after the selected tab is set, so every other tab is then moved to the
            // unselected look.
            updateTabs(selectTab, initialize)
        }
    }

    private fun updateTabs(selectedTab: String, initialize: Boolean) {
        MainTabManager.getInstance().tabTags.onEach { tag ->
            val viewHolder = MainTabManager.getInstance().getTabViewHolder(tag)
            // Skips the selected tab and any tag without a view holder.
            if (tag != selectedTab && viewHolder != null) {
                viewHolder.icon.cancelAnimation()
                when (tag) {
                    "home" -> {
                        loadAnimation(viewHolder.icon, if (isRefreshing) "lottie/refresh_tab_unselect_anim.json" else "lottie/home_tab_unselect_anim.json")
                        // Resets the home label to its normal text whenever home is not selected,
                        // even while refreshing.
                        updateTabText(viewHolder, false, initialize)
                    }
                    "mine" -> {
                        loadAnimation(viewHolder.icon, "lottie/profile_tab_unselect_anim.json")
                    }
                }

                if (initialize) {
                    viewHolder.icon.progress = 1f
                } else {
                    viewHolder.icon.speed = 1f
                    viewHolder.icon.playAnimation()
                }
                updateTabTextColor(viewHolder, false, initialize)
            }
        }

    }

    /**
     * Posted on the title view with a 0 ms delay on first setup and 100 ms otherwise; selected
     * titles get c1 and all others c3.
     */
    private fun updateTabTextColor(viewHolder: MainTabManager.TabViewHolder, select: Boolean, initialize: Boolean) {
        viewHolder.title.postDelayed(
            {
                viewHolder.title.setTextColor(context.resources.getColor(if (select) R.color.c1 else R.color.c3))
            },
            if (initialize) 0L else 100L
        )
    }

    /**
     * Uses the same delay rule as the color update, so the text and color changes land together.
     */
    private fun updateTabText(viewHolder: MainTabManager.TabViewHolder, refresh: Boolean, initialize: Boolean) {
        viewHolder.title.postDelayed(
            {
                viewHolder.title.setText(if (refresh) R.string.tab_home_refresh else R.string.tab_home)
            },
            if (initialize) 0L else 100L
        )
    }

    /**
     * Example: setLocked(true, true) leaves the controller unlocked; only setLocked(true, false)
     * locks it.
     */
    fun setLocked(locked: Boolean, refreshing: Boolean) {
        isLocked = locked && !refreshing
    }
}
