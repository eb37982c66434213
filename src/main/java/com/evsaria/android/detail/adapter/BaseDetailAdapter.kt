/*
 * Provides the shared base for detail-page adapters: it stores the header and footer visibility
 * flags and a footer index that subclasses read when counting and binding rows. It passes that
 * index to a FooterViewHolder when the footer is bound. It also starts and reports a stay timer on
 * CommentViewHolder2 rows as they attach to and detach from the window.
 */
package com.evsaria.android.detail.adapter

import android.support.v7.widget.RecyclerView
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.detail.viewholder.FooterViewHolder

abstract class BaseDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed unchanged to FooterViewHolder.bindState in bindFooter, and stays 0 until
     * setFooterIndex is called.
     */
    private var footerIndex = 0

    fun getFooterIndex(): Int {
        return footerIndex
    }

    fun setFooterIndex(footerIndex: Int) {
        this.footerIndex = footerIndex
    }

    private var headerShown = false
    protected fun setHeaderShown(headerShown: Boolean) {
        this.headerShown = headerShown
    }

    protected fun isHeaderShown(): Boolean {
        return headerShown
    }

    private var footerShown = false
    protected fun setFooterShown(footerShown: Boolean) {
        this.footerShown = footerShown
    }

    protected fun isFooterShown(): Boolean {
        return footerShown
    }

    protected fun bindFooter(footerViewHolder: FooterViewHolder) {
        footerViewHolder.bindState(footerIndex)
    }

    /**
     * The timer starts on attach and is reported on detach, so each attach and detach of a comment
     * row produces one report; other holder types are ignored.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is CommentViewHolder2) {
            holder.startStayTimer()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is CommentViewHolder2) {
            holder.reportStay()
        }
    }

    /**
     * Row types returned by the subclasses' getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_CONTENT = 1
        const val VIEW_TYPE_FOOTER = 2
    }
}
