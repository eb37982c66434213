/*
 * Reacts to link-parse results delivered as (success, parsed link, source text) triples. Nothing
 * happens while the activity has no link view, or when the text no longer matches the selected
 * text. On success the parsed link is stored on the activity, the card switches from its loading
 * state to a title and cover, and its delete icon is wired to removal. On failure the card is
 * removed at once and a toast is shown. Removal fades the card, slides it down and clears the
 * selected text; when the slide ends it empties the media grid and resets the grid's height.
 */
package com.evsaria.android.module.publish.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.evsaria.android.module.publish.R
import com.evsaria.android.module.publish.link.ShareInfo
import com.evsaria.android.uikit.animation.Interpolators
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.image.FrescoHelper
import com.evsaria.android.uikit.image.ImageRequestOptions
import com.evsaria.common.utility.UIUtils

class LinkStateObserver(private val activity: PublishActivity) : Observer<Triple<Boolean, ShareInfo?, String>> {
    /**
     * A null triple matches only when no text is selected, and it then takes the failure path.
     */
    override fun onChanged(t: Triple<Boolean, ShareInfo?, String>?) {
        showLinkParseResult(t)
    }

    fun showLinkParseResult(t: Triple<Boolean, ShareInfo?, String>?) {
        val linkView: View? = activity.linkView
        if (linkView != null) {
            val success = t?.first
            val linkModel = t?.second
            val selectedText = t?.third
            // Ignore results for a link that is no longer the selected one
            if (selectedText == activity.publishViewModel.selectedText) {
                // Defined here but not yet run, so both the delete icon and the failure branch
                // share the same removal steps.
                val removeLink:() -> Unit = {
                    val alphaAnimator = ObjectAnimator.ofFloat(linkView, "alpha", 1f, 0f)
                    alphaAnimator.duration = 150
                    alphaAnimator.start()
                    val animator = ObjectAnimator.ofFloat(linkView, "translationY", 0f, UIUtils.dip2Px(activity, 40f))
                    animator.interpolator = Interpolators.elasticStrong()
                    animator.duration = 600
                    activity.publishViewModel.selectedText = null
                    animator.addListener(object : AnimatorListenerAdapter() {
                        // The grid is emptied only after the 600 ms slide ends, so the card stays
                        // visible while it moves; the 150 ms fade finishes long before that.
                        override fun onAnimationEnd(animation: Animator) {
                            val glMedia = activity.findViewById<GridLayout>(R.id.gl_media)!!
                            glMedia.removeAllViews()
                            val layoutParams = glMedia.layoutParams
                            // WRAP_CONTENT lets the emptied grid collapse, and assigning
                            // layoutParams back makes the grid lay itself out again.
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            glMedia.layoutParams = layoutParams
                        }
                    })
                    animator.start()
                }
                // Elvis binds tighter than &&, so a missing flag counts as false, and both a true
                // flag and a non-null link are needed here.
                if (success ?: false && linkModel != null) {
                    // Only a success stores the link; the failure path leaves the activity's
                    // previous link in place.
                    activity.link = linkModel
                    val linkSize = activity.resources.getDimensionPixelSize(R.dimen.publish_link_size)
                    // INVISIBLE keeps the parsing layout's space, and the loading animation is
                    // cancelled so it does not keep running hidden.
                    linkView.findViewById<LinearLayout>(R.id.fl_link_parsing)!!.visibility = View.INVISIBLE
                    linkView.findViewById<RelativeLayout>(R.id.rl_link_parsed)!!.visibility = View.VISIBLE
                    linkView.findViewById<LottieAnimationView>(R.id.lav_link_loading)!!.cancelAnimation()
                    // The title is used unless it is null or empty, in which case the description
                    // is shown; for example, title "" with description "Hi" shows "Hi".
                    linkView.findViewById<TextView>(R.id.tv_link_content)!!.text = linkModel?.title.let { if (it.isNullOrEmpty()) linkModel?.description else linkModel?.title }
                    // The cover is decoded at the square link size; a null cover passes null image
                    // info.
                    FrescoHelper.display(linkView.findViewById<SimpleDraweeView>(R.id.sdv_chosen_link), linkModel.cover?.toImageInfo(),
                            ImageRequestOptions.create().setResizeOptions(ResizeOptions(linkSize,linkSize)), null)
                    linkView.apply {
                        findViewById<ImageView>(R.id.iv_delete_link)!!.visibility = View.VISIBLE
                        // Each successful result sets the listener again, replacing any earlier
                        // one.
                        findViewById<ImageView>(R.id.iv_delete_link)!!.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                removeLink()
                            }
                        })
                    }
                } else {
                    // Every non-success case, including a true flag with a null link, removes the
                    // card and shows the parse-failure toast.
                    removeLink()
                    ToastUtils.showResourceDefault(activity, R.string.publish_link_parse_fail)
                }
            }
        }
    }

}
