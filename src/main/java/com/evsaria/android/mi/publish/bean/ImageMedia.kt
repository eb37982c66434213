/*
 * Publish media holding a mutable list of chosen image models, usable as a bean's media.
 */
package com.evsaria.android.mi.publish.bean

import com.evsaria.android.i_chooser.IChooserModel

import java.util.ArrayList

class ImageMedia(val imageModels: ArrayList<IChooserModel>) : PublishMedia {
    companion object {
        private const val serialVersionUID = 1L
    }
}
