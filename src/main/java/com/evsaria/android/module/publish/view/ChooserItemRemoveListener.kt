/*
 * Removes one chosen item from the shared selection when its remove control is clicked.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import android.widget.GridLayout
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.module.publish.R

class ChooserItemRemoveListener(private val model: IChooserModel, private val activity: PublishActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.publishViewModel.selectedList.remove(model)
        // The media grid is cleared only when the last item is removed; while items remain, no
        // views are touched here.
        if (activity.publishViewModel.selectedList.isEmpty()) {
            activity.findViewById<GridLayout>(R.id.gl_media)!!.removeAllViews()
        }
    }
}
