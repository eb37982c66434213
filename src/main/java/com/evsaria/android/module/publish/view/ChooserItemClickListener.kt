/*
 * Logs the tap on a chosen item and opens the image preview at that item's position.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import com.evsaria.android.i_chooser.IChooserModel

class ChooserItemClickListener(private val model: IChooserModel, private val activity: PublishActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.logPicAddView("view_other")
        // The position comes from the current selection rather than from the stored index, so it
        // stays correct after earlier items are removed; a model no longer in the list gives -1.
        activity.previewImages(activity.publishViewModel.selectedList.indexOf(model))
    }

}
