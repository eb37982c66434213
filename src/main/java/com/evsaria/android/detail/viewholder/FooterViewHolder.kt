/*
 * Binds a numeric footer state to a lazily built DetailFooterView: bindState maps each code to one
 * footer display call and, for some codes, attaches a click handler taken from the controller
 * context. The holder keeps no state of its own beyond that single footer view, so a rebind simply
 * issues another display call on the same view.
 */
package com.evsaria.android.detail.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import com.evsaria.android.detail.action.ControllerContext
import com.evsaria.android.detail.listener.ViewClickListener
import com.evsaria.android.detail.view.DetailFooterView

class FooterViewHolder(private val mDetailContext: ControllerContext,
                       itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The DetailFooterView is built on the first bindState call and reused for every later rebind of
     * this holder.
     */
    private val mFooterView: DetailFooterView by lazy { DetailFooterView(mDetailContext, itemView) }

    /**
     * Codes 2, 5 and 7 also bind the try-again listener, and any code outside 0 to 7 matches no
     * branch and leaves the footer as it was. For example, bindState(5) calls showLoadError on the
     * footer and then attaches the handler.
     */
    fun bindState(state: Int) {

        when (state) {
            0 -> showLoading()
            1 -> showNoMoreFooter()
            2 -> {
                showNetworkError()
                bindTryAgainListener()
            }
            3 -> showRetryFooter()
            4 -> showHiddenFooter()
            5 -> {
                showEmptyFooter()
                bindTryAgainListener()
            }
            7 -> {
                showCustomFooter()
                bindTryAgainListener()
            }
            6 -> showTimeoutFooter()
        }
    }

    private fun showLoading() {
        mFooterView.showContent()
    }

    private fun showNoMoreFooter() {
        mFooterView.showProgress()
    }

    private fun showNetworkError() {
        mFooterView.showFailure()
    }

    private fun showEmptyFooter() {
        mFooterView.showLoadError()
    }

    private fun showRetryFooter() {
        mFooterView.showBlank()
    }

    private fun showTimeoutFooter() {
        mFooterView.hideFooter()
    }

    private fun showCustomFooter() {
        mFooterView.showNetworkError()
    }

    private fun showHiddenFooter() {
        mFooterView.showEmptyComments()
    }


    /**
     * The handler is set only when the controller context returns a ViewClickListener; a null
     * lookup skips the call.
     */
    private fun bindTryAgainListener() {
        mDetailContext.getController(ViewClickListener::class.java)?.let {
            mFooterView.setTryAgainListener(it)
        }
    }

}
