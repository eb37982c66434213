/*
 * Publish media describing a link by title, icon image, URL and description, each nullable.
 */
package com.evsaria.android.mi.publish.bean

import com.evsaria.android.base.model.ImageModel

class LinkMedia(val linkTitle: String?,
                val linkIcon: ImageModel?,
                val linkUrl: String?,
                val linkDescription: String?) : PublishMedia {
    companion object {
        private const val serialVersionUID = 1L
    }
}
