/*
 * Supplies a base cell delegate: bindView stores the cell on the holder, recycling clears it with
 * null, and attach and detach are empty hooks for subclasses. The nested holder base keeps the
 * bound cell and reports its view type through both type methods.
 */
package com.evsaria.android.uikit.ids

import android.support.v7.widget.RecyclerView
import android.view.View
import com.evsaria.superb.dockerbase.adapter.CellDelegate
import com.evsaria.superb.dockerbase.adapter.CellViewHolder
import com.evsaria.superb.dockerbase.cell.CellModel
import com.evsaria.superb.dockerbase.context.ControllerContext

abstract class BaseLoadMoreBinder<VH : CellViewHolder<C>, C: CellModel<*>> : CellDelegate<VH, C> {

    /**
     * Returns 0 by default; subclasses that inflate from it override it, as LoadMoreBinder does.
     */
    open fun getLayoutId(): Int = 0


    override fun onViewAttached(context: ControllerContext, holder: VH) {

    }

    override fun bindView(context: ControllerContext, holder: VH, cell: C) {
        holder.bind(cell)
    }

    override fun onViewDetached(context: ControllerContext, holder: VH) {

    }

    override fun onViewRecycled(context: ControllerContext, holder: VH) {
        holder.bind(null)
    }


    abstract class BaseLoadMoreViewHolder<C: CellModel<*>>(view: View) : RecyclerView.ViewHolder(view), CellViewHolder<C> {

        private var cell: C? = null

        abstract fun getViewType(): Int

        override fun getViewType2(): Int = getViewType()

        override fun bind(cell: C?) {
            this.cell = cell
        }
    }
}
