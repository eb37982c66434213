/*
 * Builds the bottom action bar of a detail screen, with a write-comment entry, comment, like and
 * share buttons and their count labels, all inflated from one layout when the bar is constructed.
 * Callers attach click listeners through the setter methods and can also reach the public view
 * fields directly to fill in counts or selection state. setBottomBarAlpha switches the whole bar
 * between two looks: a see-through bar with white icons at alpha 0, and an opaque white bar with
 * dark icons at alpha 255. reset puts the write entry, the like state and the counts back to their
 * opaque-bar defaults.
 */
package com.evsaria.android.detail.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evsaria.android.detail.R

/**
 * Views are bound in init, so every lateinit field is set before any setter can run. A missing id
 * throws during construction rather than later.
 */
class DetailBottomBar @JvmOverloads constructor(private val context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var mWriteImg: ImageView
    lateinit var mInputCommentTv : TextView

    private lateinit var mBottomCommentImg: ImageView

    lateinit var mBottomCommentNumTv: TextView
    lateinit var mBottomLikeImg: ImageView
    lateinit var mBottomLikeNumTv: TextView

    private lateinit var mBottomShareImg: ImageView
    lateinit var mShareNumTv: TextView

    /**
     * These wrappers hold both an icon and its count label, so a tap anywhere in the area reaches
     * the listener.
     */
    lateinit var mBottomLikeLayout: RelativeLayout
    lateinit var mBottomShareLayout: RelativeLayout
    lateinit var mBottomCommentLayout: RelativeLayout
    private lateinit var mBottomRootLayout: LinearLayout

    private lateinit var mDividerImg: View

    init {
        bindViews(context)
    }

    /**
     * With this bar passed as the parent, inflate attaches the layout and returns the bar itself,
     * so each lookup searches the bar's own children.
     */
    private fun bindViews (context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.detail_bottom_layout, this)
        mWriteImg = rootView.findViewById<ImageView>(R.id.detail_bottom_write_img)!!
        mInputCommentTv = rootView.findViewById(R.id.detail_input_comment_tv)!!

        mBottomCommentImg = rootView.findViewById(R.id.detail_bottom_comment_img)!!
        mBottomCommentNumTv = rootView.findViewById(R.id.detail_bottom_comment_num_tv)!!

        mBottomLikeImg = rootView.findViewById(R.id.detail_bottom_like_img)!!
        mBottomLikeNumTv = rootView.findViewById(R.id.detail_bottom_like_num_tv)!!

        mBottomShareImg = rootView.findViewById(R.id.detail_bottom_share_img)!!
        mShareNumTv = rootView.findViewById(R.id.detail_bottom_share_num_tv)!!

        mBottomLikeLayout = rootView.findViewById(R.id.detail_bottom_like_layout)!!
        mBottomShareLayout = rootView.findViewById(R.id.detail_bottom_share_layout)!!
        mBottomCommentLayout = rootView.findViewById(R.id.detail_bottom_comment_layout)!!

        mBottomRootLayout = rootView.findViewById(R.id.detail_bottom_root_layout)!!
        mDividerImg = rootView.findViewById(R.id.detail_bottom_bar_divider)!!
    }

    /**
     * The write icon and the hint text share one listener, so tapping either one opens the same
     * input.
     */
    fun setInputCommentOnClickListener(showDialogListener: OnClickListener) {
        mWriteImg.setOnClickListener(showDialogListener)
        mInputCommentTv.setOnClickListener(showDialogListener)
    }

    fun setBottomCommentListener(bottomCommentListener: OnClickListener) {
        mBottomCommentLayout.setOnClickListener(bottomCommentListener)
    }

    fun setBottomLikeListener(bottomLikeListener: OnClickListener) {
        mBottomLikeLayout.setOnClickListener(bottomLikeListener)
    }

    fun setBottomShareListener(bottomShareListener: OnClickListener) {
        mBottomShareLayout.setOnClickListener(bottomShareListener)
    }

    /**
     * alpha is expected in 0..255; for example, 128 gives 0x80FFFFFF, a half-transparent white.
     * Only 0 and 255 swap icons and text colours. Values in between change the background only, so
     * the icons keep whichever set was last applied.
     */
    fun setBottomBarAlpha(alpha: Int) {
        // White background with the given alpha in the top byte
        mBottomRootLayout.setBackgroundColor(0x00FFFFFF or (alpha shl 24))

        // At 0 the background is replaced by fully transparent, and the white icons and light text
        // are used.
        if(alpha == 0) {
            mBottomRootLayout.setBackgroundColor(Color.TRANSPARENT)
            mWriteImg.setBackgroundResource(R.drawable.ic_cell_comment_write_white)
            mInputCommentTv.setHintTextColor(resources.getColor(R.color.detail_bottom_text_hint_white))
            mBottomLikeImg.setBackgroundResource(R.drawable.detail_bottom_like_selector_white)
            // A liked count keeps the colour it already has, so only an unliked count is
            // recoloured.
            if(!mBottomLikeImg.isSelected){
                mBottomLikeNumTv.setTextColor(resources.getColor(R.color.c7))
            }
            mBottomCommentImg.setBackgroundResource(R.drawable.ic_cell_comment_white)
            mBottomCommentNumTv.setTextColor(resources.getColor(R.color.c7))
            mShareNumTv.setTextColor(resources.getColor(R.color.c7))
            mBottomShareImg.setBackgroundResource(R.drawable.ic_cell_share_white)
        } else if (alpha == 255){
            mWriteImg.setBackgroundResource(R.drawable.ic_cell_comment_write)
            mInputCommentTv.setHintTextColor(resources.getColor(R.color.c4))
            mBottomLikeImg.setBackgroundResource(R.drawable.detail_bottom_like_selector)
            if(!mBottomLikeImg.isSelected){
                mBottomLikeNumTv.setTextColor(resources.getColor(R.color.detail_bottom_text))
            }
            mBottomCommentImg.setBackgroundResource(R.drawable.ic_cell_comment)
            mBottomCommentNumTv.setTextColor(resources.getColor(R.color.detail_bottom_text))
            mShareNumTv.setTextColor(resources.getColor(R.color.detail_bottom_text))
            mBottomShareImg.setBackgroundResource(R.drawable.ic_cell_share)
        }
    }

    /**
     * colorId is a colour resource id and is resolved here, so a raw ARGB value must not be passed
     * in.
     */
    fun setBottomDividerColor(colorId: Int) {
        mDividerImg.setBackgroundColor(resources.getColor(colorId))
    }

    /**
     * Restores the opaque-bar write icon and hint colour, clears the like selection and all three
     * counts. The background, the comment and share icons, and the comment and share text colours
     * are left as they are.
     */
    fun reset() {
        mWriteImg.setBackgroundResource(R.drawable.ic_cell_comment_write)
        mInputCommentTv.setHintTextColor(resources.getColor(R.color.c4))
        mBottomLikeImg.isSelected = false
        mBottomLikeNumTv.setTextColor(resources.getColor(R.color.detail_bottom_text))
        mBottomCommentNumTv.text = ""
        mBottomLikeNumTv.text = ""
        mShareNumTv.text = ""
    }
}
