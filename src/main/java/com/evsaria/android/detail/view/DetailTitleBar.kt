/*
 * Builds the top bar of a detail screen, with back, author avatar and name, follow, collect and
 * more-actions controls, inflated from one layout during construction. Callers wire taps through
 * the listener setters, load the avatar through FrescoHelper, and reveal the hidden parts with
 * showViews. setTopBarAlpha switches between a see-through bar with white icons at alpha 0 and an
 * opaque white bar with dark icons at alpha 255. alignIconAfterName waits for the name text to be
 * laid out and then shifts the follow loading layout so it sits just after the drawn text. The
 * loading flag is read and written through that layout.
 */
package com.evsaria.android.detail.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ss.android.image.ImageInfo
import com.evsaria.android.detail.R
import com.evsaria.android.uikit.base.LoadingLayout
import com.evsaria.android.uikit.image.FrescoHelper

/**
 * Every lateinit view is bound in init, before any other method can run.
 */
class DetailTitleBar @JvmOverloads constructor(private val context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mDetailTitleRooterLayout: RelativeLayout
    private lateinit var mDetailBackImg: ImageView
    private lateinit var mUserIconImg: SimpleDraweeView
    private lateinit var detailAvatarMask: View
    lateinit var mTitleUserNameTv: TextView
    lateinit var mTakeFollowTv: TextView
    lateinit var mTitleCollectImg: ImageView
    private lateinit var mTitleMoreImg: ImageView

    private lateinit var mDetailTitleRightLayout: LinearLayout
    private lateinit var mDetailTitleUserLayout: RelativeLayout
    private lateinit var mDetailTitleLoadingLayout: LoadingLayout

    init {
        bindViews(context)
        // Setting even a null click listener makes the root clickable, so taps on the bar are
        // consumed and do not reach views underneath.
        mDetailTitleRooterLayout.setOnClickListener(null)
    }

    /**
     * With this bar as parent, inflate attaches the layout and returns the bar itself; a missing
     * id throws here.
     */
    private fun bindViews(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.detail_title_bar_layout, this)
        mDetailBackImg = rootView.findViewById(R.id.detail_title_back_img)!!
        mUserIconImg = rootView.findViewById(R.id.detail_title_avatar_view)!!
        mTitleUserNameTv = rootView.findViewById(R.id.detail_title_user_name_tv)!!
        mTakeFollowTv = rootView.findViewById(R.id.detail_title_care_img)!!

        mTitleCollectImg = rootView.findViewById<ImageView>(R.id.detail_title_collect_img)!!

        mTitleMoreImg = rootView.findViewById(R.id.detail_title_more_img)!!

        detailAvatarMask = rootView.findViewById(R.id.detail_avatar_mask)!!

        mDetailTitleRightLayout = rootView.findViewById(R.id.detail_title_right_ll)!!
        mDetailTitleUserLayout = rootView.findViewById(R.id.detail_title_user_layout)!!
        mDetailTitleRooterLayout = rootView.findViewById(R.id.detail_title_root_layout)!!

        mDetailTitleLoadingLayout = rootView.findViewById(R.id.detail_title_loading_layout)!!
    }

    fun setUserIconImg(imageInfo: ImageInfo) {
        FrescoHelper.display(mUserIconImg, imageInfo)
    }

    fun setMoreActionClickListener(moreActionClickListener: OnClickListener) {
        mTitleMoreImg.setOnClickListener(moreActionClickListener)
    }

    fun setBackClickListener(backClickListener: OnClickListener) {
        mDetailBackImg.setOnClickListener(backClickListener)
    }

    /**
     * Avatar and name share one listener, so either opens the same profile action.
     */
    fun setProfileClickListener(profileClickListener: OnClickListener) {
        mUserIconImg.setOnClickListener(profileClickListener)
        mTitleUserNameTv.setOnClickListener(profileClickListener)
    }

    fun setTakeFollowClickListener(takeFollowClickListener: OnClickListener) {
        mTakeFollowTv.setOnClickListener(takeFollowClickListener)
    }

    fun setCollectClickListener(collectClickListener: OnClickListener) {
        mTitleCollectImg.setOnClickListener(collectClickListener)
    }

    /**
     * These views are only ever made visible here; nothing in this class hides them again.
     */
    fun showViews() {
        mDetailBackImg.visibility = View.VISIBLE
        mUserIconImg.visibility = View.VISIBLE
        detailAvatarMask.visibility = View.VISIBLE
        mDetailTitleRightLayout.visibility = View.VISIBLE
        mDetailTitleUserLayout.visibility = View.VISIBLE
    }

    /**
     * alpha is expected in 0..255 and works like the bottom bar: values between 0 and 255 tint
     * only the background, and the icons keep whichever set was last applied.
     */
    fun setTopBarAlpha(alpha: Int) {
        // White background with the given alpha in the top byte
        mDetailTitleRooterLayout.setBackgroundColor(0x00FFFFFF or (alpha shl 24))

        // The fully transparent background replaces the white one set just above, and the white
        // icons are used.
        if(alpha == 0) {
            mDetailTitleRooterLayout.setBackgroundColor(Color.TRANSPARENT)
            mDetailBackImg.setImageResource(R.drawable.detail_video_back_white)
            mTitleUserNameTv.setTextColor(resources.getColor(R.color.c7))
            mTakeFollowTv.setBackgroundResource(R.drawable.detail_flow_selector_white)
            mTitleCollectImg.setBackgroundResource(R.drawable.collect_img_white_selector)
            mTitleMoreImg.setBackgroundResource(R.drawable.ic_more_action_white)
        } else if (alpha == 255){
            mDetailBackImg.setImageResource(R.drawable.detail_video_back_black)
            mTitleUserNameTv.setTextColor(resources.getColor(R.color.c2))
            mTakeFollowTv.setBackgroundResource(R.drawable.detail_flow_selector)
            mTitleCollectImg.setBackgroundResource(R.drawable.collect_img_selector)
            mTitleMoreImg.setBackgroundResource(R.drawable.ic_more_action_black)
        }
    }

    // Moves the follow loading layout to sit right after the drawn user name text
    fun alignIconAfterName() {
        // The text's drawn width is only known after layout, so the work is deferred to a global
        // layout callback.
        mTitleUserNameTv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val layout = mTitleUserNameTv.layout
                // Before the first measure the text layout can be null or empty. In that case the
                // listener stays registered and tries again on the next layout pass.
                if (layout != null && layout.lineCount > 0) {
                    // The listener removes itself before doing any work, so the offset is applied
                    // only once per call.
                    mTitleUserNameTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The right edge of the first line minus the loading layout's left edge. For
                    // example, a name left of 100, no padding, a line width of 80 and a loading
                    // left of 300 give -120.
                    var txtWidth = (mTitleUserNameTv.left + mTitleUserNameTv.paddingStart + layout.getLineWidth(0) + mTitleUserNameTv.paddingEnd - mDetailTitleLoadingLayout.left).toFloat()
                    val layoutParams = mTitleUserNameTv.layoutParams
                    if (layoutParams is MarginLayoutParams) {
                        // Continuing the example, a marginEnd of 4 and a marginStart of 8 give
                        // -108. The layout moves from 300 to 192, which is 100+80+4+8.
                        txtWidth += layoutParams.marginEnd.toFloat()
                    }
                    val loadingLayoutParams = mDetailTitleLoadingLayout.layoutParams
                    if (loadingLayoutParams is MarginLayoutParams) {
                        txtWidth += (loadingLayoutParams as MarginLayoutParams).marginStart.toFloat()
                    }
                    // translationX shifts drawing only and leaves the laid-out left unchanged.
                    // This is why the offset is measured from that left.
                    mDetailTitleLoadingLayout.translationX = txtWidth
                }
            }
        })
        // Forces a layout pass so the callback fires even when the name is already laid out.
        mTitleUserNameTv.requestLayout()
    }

    /**
     * The loading state is held by the loading layout, and isLoading reads it back from there.
     */
    fun setTakeFollowLoading(isLoading: Boolean) {
        mDetailTitleLoadingLayout.setLoading(isLoading)
    }

    fun isLoading() = mDetailTitleLoadingLayout.isLoading
}
