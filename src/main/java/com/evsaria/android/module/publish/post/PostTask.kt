/*
 * Base for tasks that post a PublishBean along with its upload response. create picks the subclass
 * from the bean's runtime type, and post reports success as a Boolean.
 */
package com.evsaria.android.module.publish.post

import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.ItemBean
import com.evsaria.android.mi.publish.bean.PublishBean

abstract class PostTask(protected val bean: PublishBean, protected val uploadResponse: String) {

    companion object Factory {
        fun create(bean: PublishBean, uploadResponse: String): PostTask? {
            return if (bean is ItemBean) {
                ItemPostTask(bean, uploadResponse)
            } else if (bean is CommentBean) {
                CommentPostTask(bean, uploadResponse)
            } else {
                // Beans that are neither ItemBean nor CommentBean get no task.
                null
            }
        }
    }

    abstract fun post(): Boolean
}
