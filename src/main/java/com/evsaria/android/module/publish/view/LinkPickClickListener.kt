/*
 * Handles the add-link button: it logs two events, hides the fl_guess_media frame, then opens the
 * link dialog, first asking to discard a chosen video or pictures.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.FrameLayout
import com.evsaria.android.module.publish.R

class LinkPickClickListener(private val activity: PublishActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.logAddButtonClick("link")
        activity.logLinkAddClick()
        activity.findViewById<FrameLayout>(R.id.fl_guess_media)!!.visibility = View.GONE
        // Ask before replacing an already chosen video or pictures
        when {
            // A video is checked before pictures, so when both are set the dialog names the video;
            // an existing link shows no dialog and goes straight to showLinkDialog.
            activity.publishViewModel.selectedModel != null -> {
                activity.showDiscardDialog({ activity.showLinkDialog() }, "视频", "链接")
            }
            activity.publishViewModel.selectedList.isNotEmpty() -> {
                activity.showDiscardDialog({ activity.showLinkDialog() }, "图片", "链接")
            }
            else -> {
                activity.showLinkDialog()
            }
        }
    }
}
