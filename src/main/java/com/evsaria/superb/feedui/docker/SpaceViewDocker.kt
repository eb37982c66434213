/*
 * Renders a blank spacer row whose height comes from the bound model. bindView chooses the height
 * and the holder's setHeight applies it to the root view. setHeight creates layout params when the
 * view has none, and requests a layout only when the height actually changes.
 */
package com.evsaria.superb.feedui.docker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evsaria.android.uikit.ids.BaseLoadMoreBinder
import com.evsaria.android.uikit.ids.BaseLoadMoreBinder.BaseLoadMoreViewHolder
import com.evsaria.superb.dockerbase.context.ControllerContext
import com.evsaria.superb.feedui.FeedCellTypes
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.cell.CountCellMapper.CountCellModel

class SpaceViewDocker : BaseLoadMoreBinder<SpaceViewDocker.SpaceViewHolder, CountCellModel>() {

    class SpaceViewHolder(private val spaceView: View) : BaseLoadMoreViewHolder<CountCellModel>(spaceView) {
        override fun getViewType(): Int {
            return FeedCellTypes.FeedViewTypes.COUNT_VIEW
        }

        fun setHeight(height: Int) {
            val layoutParams = spaceView.layoutParams
            // With no params yet, new ones are created with MATCH_PARENT width so the spacer spans
            // its parent.
            if (layoutParams == null) {
                spaceView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            } else if (layoutParams.height != height) {
                layoutParams.height = height
                spaceView.requestLayout()
            }
        }
    }

    override fun getViewType(): Int {
        return FeedCellTypes.FeedViewTypes.COUNT_VIEW
    }

    override fun getLayoutId(): Int {
        return R.layout.feedui_cell_type_space_view
    }

    override fun bindView(dockerContext: ControllerContext, holder: SpaceViewHolder, model: CountCellModel) {
        super.bindView(dockerContext, holder, model)
        // A model without countData keeps the height from a previous bind.
        val countData = model.countData ?: return
        // A non-zero count is resolved as a dimension resource id into pixels. When count is 0,
        // extra is used as raw pixels: count 0 and extra 24 gives a 24 px spacer.
        if (countData.count != 0) {
            holder.setHeight(dockerContext.resources.getDimensionPixelSize(countData.count))
        } else {
            holder.setHeight(countData.extra)
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): SpaceViewHolder {
        val view = inflater.inflate(getLayoutId(), parent, false)
        return SpaceViewHolder(view)
    }
}
