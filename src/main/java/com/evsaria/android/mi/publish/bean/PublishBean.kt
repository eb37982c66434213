/*
 * Serializable base for publish requests: subclasses pass text and a TYPE_ constant, while fakeId
 * starts at 0 and state at STATE_PENDING.
 */
package com.evsaria.android.mi.publish.bean

import java.io.Serializable

abstract class PublishBean(val text: String, val type: Int, var fakeId: Long = 0L, var state: Int = STATE_PENDING) : Serializable {

    companion object {
        private const val serialVersionUID = 1L

        const val TYPE_ITEM = 1
        const val TYPE_COMMENT = 2
        const val STATE_FAILED = 1
        const val STATE_PENDING = 2
        const val STATE_PUBLISHING = 3
        const val STATE_SUCCESS = 4
    }

}
