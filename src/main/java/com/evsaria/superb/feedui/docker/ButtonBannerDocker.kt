/*
 * Renders a feed row with a title, an optional subtitle and button text, and makes the whole row
 * clickable. createViewHolder inflates the layout and builds the holder with this docker's view
 * type. bindView runs the base binding first and then passes the model's cell to the holder's
 * bindCell. A click sends the banner data through openSchema and then reports a cell event to the
 * FeedCellPresenter found in the holder's dockerContext. Because openSchema is open, a subclass
 * can replace the click action and still keep the binding and the event reporting.
 */
package com.evsaria.superb.feedui.docker

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerData
import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerFeedCell
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.common.utility.Logger
import com.evsaria.superb.dockerbase.context.ControllerContext
import com.evsaria.superb.feedui.FeedCellTypes
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.cell.ButtonBannerMapper.ButtonBannerModel
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter
import com.evsaria.router.Router

open class ButtonBannerDocker : BaseCellDocker<ButtonBannerDocker.ButtonBannerViewHolder, ButtonBannerModel>() {
    open class ButtonBannerViewHolder(itemView: View, viewType: Int) : BaseCellDocker.BaseViewHolder<ButtonBannerModel>(itemView, viewType) {
        private val titleTv = itemView.findViewById<TextView>(R.id.feedui_tv_cell_button_banner_title)
        private val subTitleTv = itemView.findViewById<TextView>(R.id.feedui_tv_cell_button_banner_sub_title)
        private val buttonTv = itemView.findViewById<TextView>(R.id.feedui_tv_cell_button_banner_button_text)

        fun bindCell(feedCell: ButtonBannerFeedCell?) {
            if (feedCell == null) return
            // A null cell or a null button returns early. The views and the click listener then
            // stay as a previous bind of this recycled holder left them.
            val buttonBannerData = feedCell.button ?: return
            titleTv!!.text = buttonBannerData.title
            subTitleTv!!.text = buttonBannerData.subTitle
            // A null or empty subtitle is hidden with GONE. Every bind sets the visibility again,
            // so a holder that hid the subtitle for one row shows it for the next row that has
            // one.
            subTitleTv!!.visibility = if (TextUtils.isEmpty(buttonBannerData.subTitle)) View.GONE else View.VISIBLE
            buttonTv!!.text = buttonBannerData.buttonText
            // The listener captures this bind's data and cell, so each rebind replaces it. The
            // event is sent after openSchema returns, even when the schema is empty or fails to
            // open. It is skipped only when the context or the presenter is missing.
            itemView.setOnClickListener {
                openSchema(buttonBannerData)
                dockerContext?.getController(FeedCellPresenter::class.java)?.sendCellEventWithCount(feedCell.requestId, feedCell.cellId, feedCell.cellType)
            }
        }

        open fun openSchema(buttonBannerData: ButtonBannerData) {
            // A null or empty schema makes the click open nothing. An exception thrown while
            // building or opening the route is logged, not passed on to the click handler.
            if (!TextUtils.isEmpty(buttonBannerData.schema)) {
                try {
                    Router.build(itemView.context, buttonBannerData.schema).open()
                } catch (e: Exception) {
                    Logger.e(TAG, "failed to start schema: " + buttonBannerData.schema)
                }
            }
        }

        override fun onCellPosition(feedCell: AbsFeedCell, cellPosition: Int) {
        }

        override fun onUserChanged(userInfo: UserInfo) {
        }

        companion object {
            private val TAG = ButtonBannerViewHolder::class.java.simpleName
        }
    }

    override fun getViewType(): Int {
        return FeedCellTypes.FeedViewTypes.BUTTON_BANNER_PRIMARY
    }

    fun getLayoutId(): Int {
        return R.layout.feedui_cell_type_button_banner
    }

    override fun bindView(dockerContext: ControllerContext, holder: ButtonBannerViewHolder, model: ButtonBannerModel) {
        // The base binding runs before the cell-specific binding.
        super.bindView(dockerContext, holder, model)
        holder.bindCell(model.cell)
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ButtonBannerViewHolder {
        // attachToRoot is false because the list attaches the row itself.
        val view = inflater.inflate(getLayoutId(), parent, false)
        return ButtonBannerViewHolder(view, getViewType())
    }
}
