/*
 * Holds the load-more visible and noMore flags for a RecyclerView, reports them as one value, and
 * pushes noMore updates to the last item's holder.
 */
package com.evsaria.android.uikit.ids

import android.support.v7.widget.RecyclerView
import com.evsaria.android.uikit.loadmore.state.ToggleListener
import com.evsaria.android.uikit.loadmore.state.ValueProvider

/**
 * 页面上只需要有这个改变加载更多状态
 */
class LoadMoreController (private val recyclerView: RecyclerView): ValueProvider {

    private var visible = false
    private var noMore = false

    /**
     * Invisible gives 0 whatever noMore is, visible with noMore gives 2, and visible without it
     * gives 1.
     */
    override fun getValue(): Int = when {
        !visible -> 0
        noMore -> 2
        else -> 1
    }

    fun updateState(visible: Boolean, noMore: Boolean) {
        this.visible = visible
        this.noMore = noMore

        // With noMore false nothing is pushed here, so any running spinner keeps its state.
        if (noMore) {
            findLastHolder()?.onToggled(visible)
        }
    }

    private fun findLastHolder(): ToggleListener? {
        val adapter = recyclerView.adapter ?: return null

        val count = adapter.itemCount
        if (count <= 0) {
            return null
        }

        // For example, with 10 items this looks up position 9; it returns null if that holder is
        // not laid out or is not a ToggleListener.
        return recyclerView.findViewHolderForAdapterPosition(count - 1) as? ToggleListener
    }
}
