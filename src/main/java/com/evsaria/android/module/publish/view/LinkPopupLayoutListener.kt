/*
 * Each time the link icon is laid out, moves the popup so it is centred horizontally on the icon
 * and placed above it by the anchor popup's height plus a dp gap. The popup keeps the fixed
 * latest-link width and height.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.evsaria.android.module.publish.R
import com.evsaria.common.utility.UIUtils

class LinkPopupLayoutListener(private val anchorPopup: PopupWindow, private val popup: PopupWindow,
                              private val activity: PublishActivity, private val link: String,
                              private val offsetDp: Float) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Keeps the popup centered above the link icon
        val iv = activity.findViewById<ImageView>(R.id.iv_link)!!
        val width = anchorPopup.width
        // Example: anchor width 300 px and icon width 60 px give -120, which lines up the middle
        // of a 300 px wide popup with the icon's middle.
        val offsetX = -((width -iv.measuredWidth)/2f).toInt()
        // Example: anchor height 100 px and an 8 dp gap at density 2 give -100 - 16 = -116.
        val offsetY = -anchorPopup.height-UIUtils.dip2Px(activity, offsetDp).toInt()
        // update positions the popup from the icon's bottom edge, so subtracting the icon height
        // lifts it above the icon.
        popup.update(iv, offsetX, offsetY-iv.measuredHeight, activity.resources.getDimensionPixelSize(R.dimen.publish_latest_link_width), activity.resources.getDimensionPixelSize(R.dimen.publish_latest_link_height))
    }

}
