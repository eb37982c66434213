/*
 * Tells DiffUtil how two snapshots of CellModel lists relate so that a RecyclerView adapter
 * updates only the rows that changed. Item identity checks the model type, then the data's
 * cellType, and then the cell id or the data class. Contents count as equal only when both rows
 * hold the same data object.
 */
package com.evsaria.superb.feedui.util

import android.support.v7.util.DiffUtil

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.superb.dockerbase.cell.CellModel

class FeedDiffCallback(oldList: List<CellModel<*>>, newList: List<CellModel<*>>) : DiffUtil.Callback() {


    private val oldItems : List<CellModel<*>> = oldList
    private val newItems : List<CellModel<*>> = newList


    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
            : Boolean = oldItems[oldItemPosition].let {
        val newItem = newItems[newItemPosition]
        // Example: two different AbsFeedCell objects with the same cellType and cellId 42 match
        // here, but areContentsTheSame returns false, so the row is changed rather than removed
        // and inserted again. Two null data also match, through ===.
        it.type == newItem.type && (
                    it.data.let { oldData ->
                        val newData = newItem.data
                        if (oldData === newData) {
                            true
                        } else if (oldData == null || newData == null) {
                            false
                        } else if (oldData.cellType != newData.cellType) {
                            false
                        } else
                            if (oldData is AbsFeedCell && newData is AbsFeedCell)
                                oldData.cellId == newData.cellId
                            else oldData.javaClass == newData.javaClass
                    }
                )
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
            : Boolean = oldItems[oldItemPosition].data === newItems[newItemPosition].data

}
