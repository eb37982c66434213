/*
 * Publish media wrapping exactly one chosen video model, unlike ImageMedia's list.
 */
package com.evsaria.android.mi.publish.bean

import com.evsaria.android.i_chooser.IChooserModel

class VideoMedia(val videoModel: IChooserModel) : PublishMedia {
    companion object {
        private const val serialVersionUID = 1L
    }
}
