/*
 * Turns a LoadMoreCellData into the LoadMoreCell the list binds, creating a new cell for each map
 * call that holds the data by reference. The data carries one visible flag, which LoadMoreBinder
 * reads to enable or disable its spinner.
 */
package com.evsaria.android.uikit.ids

import com.evsaria.android.uikit.loadmore.state.Tag
import com.evsaria.superb.dockerbase.cell.CellModel
import com.evsaria.superb.dockerbase.cell.TypedCellMapper
import com.evsaria.superb.dockerbase.context.CellData

class LoadMoreCellFactory : TypedCellMapper<LoadMoreCellFactory.LoadMoreCell, LoadMoreCellFactory.LoadMoreCellData> {

    class LoadMoreCell: CellModel<LoadMoreCellData> {

        private var data: LoadMoreCellData? = null

        fun setData(data: LoadMoreCellData?) {
            this.data = data
        }

        override fun getData(): LoadMoreCellData? = data

        override fun getType(): Int = TokenSequence.baseId
    }

    class LoadMoreCellData : Tag, CellData {

        /**
         * Starts true, so data whose flag is never set keeps the spinner enabled.
         */
        private var visible: Boolean = true

        override fun getCellType(): Int = IdSequence.baseId

        fun isVisible(): Boolean = visible

        fun setVisible(visible: Boolean) {
            this.visible = visible
        }
    }

    override fun map(dataCell: LoadMoreCellData): LoadMoreCell = LoadMoreCell().apply {
        setData(dataCell)
    }

    override fun getType(): Int = IdSequence.baseId
}
