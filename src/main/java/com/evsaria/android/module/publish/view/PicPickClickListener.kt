/*
 * Handles the add-picture button: it logs the click, hides the fl_guess_media frame, then calls
 * pickImages, first asking to discard a chosen video or link.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.FrameLayout
import com.evsaria.android.module.publish.R

class PicPickClickListener(private val activity: PublishActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.logAddButtonClick("pic")
        activity.findViewById<FrameLayout>(R.id.fl_guess_media)!!.visibility = View.GONE
        // Ask before replacing an already chosen video or link
        when {
            // A video is checked before a link, so when both are set the dialog names the video;
            // existing pictures show no dialog.
            activity.publishViewModel.selectedModel != null -> {
                activity.showDiscardDialog({ activity.pickImages() }, "视频", "图片")
            }
            activity.publishViewModel.selectedText != null -> {
                activity.showDiscardDialog({ activity.pickImages(); }, "链接", "图片")
            }
            else -> {
                activity.pickImages()
            }
        }
    }
}
