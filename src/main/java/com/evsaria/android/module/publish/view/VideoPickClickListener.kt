/*
 * Handles the add-video button: it logs the click, hides the fl_guess_media frame, then calls
 * pickLatestMedia, first asking to discard chosen pictures or a link.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.FrameLayout
import com.evsaria.android.module.publish.R

class VideoPickClickListener(private val activity: PublishActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.logAddButtonClick("video")
        activity.findViewById<FrameLayout>(R.id.fl_guess_media)!!.visibility = View.GONE
        // Ask before replacing already chosen pictures or a link
        when {
            // Pictures are checked before a link when naming what would be discarded; an already
            // chosen video shows no dialog.
            activity.publishViewModel.selectedList.isNotEmpty() -> {
                activity.showDiscardDialog({ activity.pickLatestMedia() }, "图片", "视频")
            }
            activity.publishViewModel.selectedText != null -> {
                activity.showDiscardDialog({ activity.pickLatestMedia(); }, "链接", "视频")
            }
            else -> {
                activity.pickLatestMedia()
            }
        }
    }

}
