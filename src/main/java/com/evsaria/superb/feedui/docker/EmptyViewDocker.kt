/*
 * Binds a text-only feed row whose message comes either from a string resource id or from literal
 * text. Both the binder and its holder report the TEXT_VIEW type, and bindView fills the single
 * TextView after the base binding.
 */
package com.evsaria.superb.feedui.docker

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evsaria.android.uikit.ids.BaseLoadMoreBinder
import com.evsaria.superb.dockerbase.context.ControllerContext
import com.evsaria.superb.feedui.FeedCellTypes
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.cell.TextCellMapper.TextCellModel

class EmptyViewDocker : BaseLoadMoreBinder<EmptyViewDocker.EmptyViewHolder, TextCellModel>() {
    class EmptyViewHolder(itemView: View) : BaseLoadMoreBinder.BaseLoadMoreViewHolder<TextCellModel>(itemView) {
        /**
         * If the layout lacks this id, the !! throws when the holder is built, not later at bind
         * time.
         */
        val textView: TextView = itemView.findViewById(R.id.tv_empty_text)!!

        override fun getViewType(): Int {
            return FeedCellTypes.FeedViewTypes.TEXT_VIEW
        }
    }

    override fun getViewType(): Int {
        return FeedCellTypes.FeedViewTypes.TEXT_VIEW
    }

    override fun getLayoutId(): Int {
        return R.layout.feedui_cell_type_empty_view
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
        val view = inflater.inflate(getLayoutId(), parent, false)
        return EmptyViewHolder(view)
    }

    override fun bindView(dockerContext: ControllerContext, holder: EmptyViewHolder, model: TextCellModel) {
        super.bindView(dockerContext, holder, model)
        model.textData?.let {
            // style is used as a string resource id and takes priority: when it is non-zero, text
            // is ignored even if set. When style is 0 and text is empty, or textData is null, the
            // view keeps whatever text this recycled holder showed before.
            if (it.style != 0) {
                holder.textView.setText(it.style)
            } else if (!TextUtils.isEmpty(it.text)) {
                holder.textView.text = it.text
            }
        }
    }
}
