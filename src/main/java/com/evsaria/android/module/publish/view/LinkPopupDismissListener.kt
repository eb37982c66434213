/*
 * When the link popup closes, detaches the given layout listener from the link icon so icon
 * layouts stop moving the closed popup.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.evsaria.android.module.publish.R

class LinkPopupDismissListener(private val layoutListener: View.OnLayoutChangeListener,
                               private val activity: PublishActivity, private val link: String,
                               private val offsetDp: Float) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        val iv = activity.findViewById<ImageView>(R.id.iv_link)!!
        // The instance passed must be the same one that was added, because this class does not
        // override equals and removal matches by identity.
        iv.removeOnLayoutChangeListener(layoutListener)
    }

}
