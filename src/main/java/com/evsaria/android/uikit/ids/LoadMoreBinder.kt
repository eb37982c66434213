/*
 * Drives the load-more footer's Lottie spinner from the list's load-more state. Each holder sets
 * up a looping animation once, and onToggled starts or stops it, skipping repeated values and
 * forcing it off while disabled. Binding enables the holder unless its cell data says it is
 * invisible. Attaching reads the ValueProvider registered on the controller context, and detaching
 * always stops the spinner.
 */
package com.evsaria.android.uikit.ids

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.evsaria.android.uikit.R
import com.evsaria.android.uikit.loadmore.state.ToggleListener
import com.evsaria.android.uikit.loadmore.state.ValueProvider
import com.evsaria.superb.dockerbase.context.ControllerContext

class LoadMoreBinder : BaseLoadMoreBinder<LoadMoreBinder.LoadMoreViewHolder, LoadMoreCellFactory.LoadMoreCell>() {

    class LoadMoreViewHolder(itemView: View) : BaseLoadMoreViewHolder<LoadMoreCellFactory.LoadMoreCell>(itemView),
        ToggleListener {

        companion object {
            fun create(view: View): LoadMoreViewHolder {
                return LoadMoreViewHolder(view)
            }
        }

        private val lottieView: LottieAnimationView = itemView.findViewById<View>(R.id.load_more_lottie_view) as LottieAnimationView
        /**
         * Holds the last state applied while enabled; repeated calls with the same value neither
         * restart nor re-cancel the animation.
         */
        private var lastLoading: Boolean = false
        private var enabled: Boolean = true

        init {
            lottieView.setAnimation("hoop_loading_black_24_16.json")
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.visibility = View.INVISIBLE
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        override fun getViewType(): Int = TokenSequence.baseId

        override fun onToggled(loading: Boolean) {
            // A disabled holder always stops and hides, and lastLoading is reset to match.
            if (!enabled) {
                lottieView.visibility = View.INVISIBLE
                lottieView.cancelAnimation()
                lastLoading = false
                return
            }

            if (lastLoading == loading) {
                return
            }
            lastLoading = loading
            if (loading) {
                lottieView.visibility = View.VISIBLE
                lottieView.playAnimation()
            } else {
                lottieView.visibility = View.INVISIBLE
                lottieView.cancelAnimation()
            }
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): LoadMoreViewHolder {
        // The view is inflated unattached, so the returned view is the item's own root rather than
        // the parent.
        val view = inflater.inflate(getLayoutId(), parent, false)
        return LoadMoreViewHolder.create(view)
    }

    override fun bindView(context: ControllerContext, holder: LoadMoreViewHolder, cell: LoadMoreCellFactory.LoadMoreCell) {
        super.bindView(context, holder, cell)
        // Null data counts as enabled, since null != false; only an explicit isVisible() of false
        // disables the holder.
        holder.setEnabled(cell.getData()?.isVisible() != false)
    }

    override fun onViewAttached(context: ControllerContext, holder: LoadMoreViewHolder) {
        super.onViewAttached(context, holder)
        val state = context.getController(ValueProvider::class.java)
        // The spinner plays only when the provider reports 2, the value LoadMoreController returns
        // when both visible and noMore are set; a missing provider means the spinner stays
        // stopped.
        holder.onToggled(state != null && state.value == 2)
    }

    override fun onViewDetached(context: ControllerContext, holder: LoadMoreViewHolder) {
        super.onViewDetached(context, holder)
        // Forces the spinner off for a detached holder and resets lastLoading to false, so a later
        // attach can start it again.
        holder.onToggled(false)
    }

    override fun getViewType(): Int = TokenSequence.baseId

    override fun getLayoutId(): Int = R.layout.docker_cell_type_load_more_view
}
