/*
 * Hosts a ViewPager of feed category pages under a tab strip, and forwards host callbacks for
 * visibility, loading, toasts, pausing and cell updates to whichever child page is current.
 * Categories are shown first from a synchronous load with defaults. A background load then
 * replaces them, and its result is posted back to the main thread. The nested adapter keeps the
 * category list and builds one FeedListFragment per category. It also records each page fragment's
 * tag by position, so getFragmentAt can find that fragment again in the child fragment manager.
 * Two flags, set by tab clicks and by scroll-state changes, decide which event-page label the
 * current page gets when a page is selected.
 */
package com.evsaria.superb.feedui.view

import android.os.Bundle
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.uikit.base.PagePrimaryListener
import com.evsaria.android.uikit.widget.ThrottledClickListener
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.common.utility.collection.WeakHandler
import com.evsaria.ies.uikit.base.BaseFragment
import com.evsaria.ies.uikit.base.PageVisibilityListener
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.repo.FeedRepository
import com.evsaria.superb.feedui.repo.bean.CategoryItem
import com.evsaria.superb.feedui.repo.bean.CategoryListModel
import com.evsaria.superb.feedui.util.FeedRouter
import com.evsaria.superb.feedui.widget.CategoryTabStrip
import com.evsaria.superb.i_feedui.FeedUiHost
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter

class FeedTabFragment : BaseFragment(),
        ViewPager.OnPageChangeListener,
        WeakHandler.IHandler,
        PageVisibilityListener,
        CategoryTabStrip.CategoryTabListener,
        FeedUiHost,
        FeedCellPersistence{

    private lateinit var pager: ViewPager
    private lateinit var tabStrip: CategoryTabStrip
    private lateinit var adapter: CategoryPagerAdapter

    // tells whether the next page change comes from a swipe or from a tab click
    private var scrolling = false
    /**
     * Becomes true only when a different tab is tapped. A scroll start or the next page selection
     * clears it.
     */
    private var clicked = false
    private var cache:HashMap<Any,Any>? = null
    /**
     * Used here only to post the background category result back to the main thread. Its handleMsg
     * does nothing.
     */
    private val handler =  WeakHandler(this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feedui_tab_fragment_layout, container, false).apply {
            // The !! throws if the inflated layout lacks this id.
            tabStrip = findViewById(R.id.feedui_pager_tab)!!
            pager = findViewById(R.id.feedui_pager)!!
            pager.addOnPageChangeListener(this@FeedTabFragment)
            // Pages are nested in this fragment, so they live in childFragmentManager, and
            // getFragmentAt searches there.
            adapter = CategoryPagerAdapter(childFragmentManager)
            pager.adapter = adapter
            tabStrip.setViewPager(pager)
            tabStrip.setCategoryTabListener(this@FeedTabFragment)
            findViewById<View>(R.id.feedui_tab_search_icon)?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    FeedRouter.openSearch(v.context)
                    // After opening search, the current page's cell presenter clears its cache.
                    getCellCallbacks()?.clearCache()
                }

            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tabs get content right away from the defaults load, before the slower background load
        // finishes.
        updateCategories(FeedRepository.instance.loadCategoriesWithDefaults(activity))
        TaskExecutor.getInstance().execute {
            val result = FeedRepository.instance.loadCategories()
            // The result is posted back because updateCategories touches the adapter and the
            // pager.
            handler.post { updateCategories(result) }
        }
    }

    private fun updateCategories(result: ApiResult<CategoryListModel>) {

        // A failed or empty result leaves the tabs unchanged, so a failed background load keeps
        // the defaults.
        if (result.isSuccess && result.data() != null && !result.data()!!.categoryItems.isNullOrEmpty()) {
            // Item ids are list types, with 0 for an out-of-range position. For example, if
            // position 2 held type 5 and after the reload holds type 7, the pager jumps to the
            // type-1 page. A 0 on either side, as with an empty adapter, means no jump.
            val oldCategoryId = adapter.getItemId(pager.currentItem)
            adapter.setCategories(result.data()!!.categoryItems)
            val categoryId = adapter.getItemId(pager.currentItem)
            if (oldCategoryId != 0L && categoryId != 0L && oldCategoryId != categoryId){
                selectCategoryType(1)
            }
        }

    }

    /**
     * The lateinit check lets this run safely before onCreateView has built the adapter.
     */
    private fun isCategoryLoaded(): Boolean = ::adapter.isInitialized && adapter.count > 0

    private fun selectCategoryType(categoryType: Int):Int{
        // If no category has that type, this is -1; the pager stays put and -1 is returned.
        val position = adapter.findPositionByListType(categoryType)
        if (position >= 0) {
            if (position != pager.currentItem) {
                pager.currentItem = position
            }
        }
        return position
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Visibility is propagated only on a real change, and only to the current page once the
        // adapter exists.
        if (isVisibleToUser != userVisibleHint) {
            super.setUserVisibleHint(isVisibleToUser)

            if (::adapter.isInitialized) {
                val fragment = adapter.getFragmentAt(pager.currentItem)
                fragment?.userVisibleHint = isVisibleToUser
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing the fragment are treated as visibility changes.
        userVisibleHint = !hidden
    }

    override fun handleMsg(msg: Message?) {

    }

    override fun onTabSelected(position: Int) {
        // Tapping the tab that is already selected sends showToast("channel_icon") to that page
        // instead of navigating.
        if (position == pager.currentItem) {
            (adapter.getFragmentAt(position) as? FeedUiHost)?.showToast("channel_icon")
        } else {
            // Both flags are set before setCurrentItem, so the onPageSelected it triggers labels
            // the change "click". Passing false switches pages without animation.
            clicked = true
            scrolling = false
            pager.setCurrentItem(position, false)
        }
    }

    override fun onCurrentShown() {
        (adapter.getFragmentAt(pager.currentItem) as? PageVisibilityListener)?.onCurrentShown()
    }

    override fun onCurrentHidden() {
        (adapter.getFragmentAt(pager.currentItem) as? PageVisibilityListener)?.onCurrentHidden()
    }

    override fun showToast(type: String?) {
        (adapter.getFragmentAt(pager.currentItem) as? FeedUiHost)?.showToast(type)
    }

    override fun restoreState(detailBundle: Bundle, position: Long): Boolean {
        return false
    }

    override fun setPaused(pause: Boolean) {
        (adapter.getFragmentAt(pager.currentItem) as? FeedCellPersistence)?.setPaused(pause)
    }

    override fun onCellUpdated(feedCell: AbsFeedCell?) {
        if (isCategoryLoaded()) {
            // A cell update first switches the pager to the type-1 page, then hands the cell to
            // that page. With no type-1 category, the update is dropped.
            val position = selectCategoryType(1)
            if (position >= 0) {
                (adapter.getFragmentAt(position) as? FeedUiHost)?.onCellUpdated(feedCell)
            }
        }
    }

    override fun setLoading(loading: Boolean) {
        (adapter.getFragmentAt(pager.currentItem) as? FeedUiHost)?.setLoading(loading)
    }

    override fun getCellCallbacks(): FeedCellPresenter? {
        return (adapter.getFragmentAt(pager.currentItem) as? FeedUiHost)?.getCellCallbacks()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Any non-idle state, whether dragging or settling, marks the change as a swipe and
        // cancels a pending click.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            scrolling = true
            clicked = false
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        val eventPage: String? =
                when {
                    scrolling -> "slide"
                    clicked -> "click"
                    else -> null
                }

        // Both flags are reset, so selections made in code, such as selectCategoryType, report no
        // event page.
        clicked = false
        scrolling = false
        if (eventPage != null) {
            getCellCallbacks()?.setEventPage(eventPage)
        }
    }


    /**
     * Keeps the ordered category list that backs both the pager and the tab strip.
     */
    class CategoryPagerAdapter(private val fragmentManager: FragmentManager?)
        : FragmentPagerAdapter(fragmentManager),
            CategoryTabStrip.CategoryItemProvider {

        private val categories = mutableListOf<CategoryItem>()
        /**
         * Page fragments are found later by the tag the fragment manager gave them when
         * instantiateItem returned them.
         */
        private val tagByPosition = SparseArray<String>()
        /**
         * Holds -1 until the pager first sets a primary page.
         */
        private var primaryPosition = -1

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            // On a change, the old primary page gets setLoading(false) and onPageSecondary. The
            // new one gets setLoading(true) and onPrimaryPosition.
            if (primaryPosition != position) {
                (getFragmentAt(primaryPosition) as? FeedUiHost)?.setLoading(false)
                (getFragmentAt(primaryPosition) as? PagePrimaryListener)?.onPageSecondary()
                primaryPosition = position
                (obj as? FeedUiHost)?.setLoading(true)
                (obj as? PagePrimaryListener)?.onPrimaryPosition(position)
            }

        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val obj = super.instantiateItem(container, position)
            if (obj is Fragment) {
                obj.tag?.let { tagByPosition.put(position, it) }
            }
            return obj
        }

        override fun getItem(position: Int): Fragment {
            // Each page is built only from its category's list type, name and event name, passed
            // as arguments.
            return FeedListFragment().apply {
                arguments = Bundle().also {
                    it.putInt("bundle_list_type", categories[position].listType)
                    it.putString("bundle_list_name", categories[position].listName)
                    it.putString("bundle_event_type", categories[position].eventName)
                }
            }
        }

        override fun getCount(): Int {
            return categories.size
        }

        override fun getItemId(position: Int): Long {
            // A position outside the list gives 0, which updateCategories treats as no category.
            return if (position < 0 || position >= categories.size) 0 else categories[position].listType.toLong()
        }

        override fun getItemPosition(obj: Any): Int {
            // A page whose list type is still present reports its new position. A missing or
            // non-positive type gives POSITION_NONE, so the pager drops that page after
            // notifyDataSetChanged.
            return obj.let { it as? Fragment }
                    ?.arguments?.getInt("bundle_list_type")?.takeIf { it > 0 }?.let { listType ->
                        for (pos in 0 until categories.size) {
                            if (categories[pos].listType == listType) {
                                return@getItemPosition pos
                            }
                        }
                        POSITION_NONE
                    } ?: POSITION_NONE
        }

        fun setCategories(categories: List<CategoryItem>?) {
            // A null or empty list is ignored, keeping the current categories.
            if (categories.isNullOrEmpty()) {
                return
            }

            this.categories.clear()
            this.categories.addAll(categories)

            //always put list type 1 in position 0
            findPositionByListType(1).let {
                // For example, types [3, 1, 5] become [1, 3, 5]. Results of 0 (already first) and
                // -1 (absent) leave the order unchanged.
                if (it > 0) {
                    this.categories.add(0, this.categories.removeAt(it))
                }
            }

            notifyDataSetChanged()
        }

        override fun getCategoryItem(position: Int): CategoryItem {
            return categories[position]
        }

        fun getFragmentAt(position: Int): Fragment? {
            // A position with no recorded tag passes a null tag to the lookup.
            return fragmentManager?.findFragmentByTag(tagByPosition.get(position))
        }

        /**
         * Scans in order and returns the first match, so with duplicate types the earliest one
         * wins.
         */
        fun findPositionByListType(listType: Int): Int {
            for ((index, cat) in categories.withIndex()) {
                if (cat.listType == listType) {
                    return index
                }
            }
            return -1
        }
    }


    fun clearCache(){
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
