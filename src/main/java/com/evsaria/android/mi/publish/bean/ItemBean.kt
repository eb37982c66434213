/*
 * Item publish request: text goes to PublishBean as TYPE_ITEM; itemId, share and vid start empty
 * and remain mutable.
 */
package com.evsaria.android.mi.publish.bean

class ItemBean(text: String,
               val uniqueId: Long,
               val media: PublishMedia? = null,
               var itemId: Long = 0,
               var share: Share? = null,
               var vid: String? = null) : PublishBean(text, TYPE_ITEM) {

    companion object {
        private const val serialVersionUID = 1L
    }
}
