/*
 * Makes string keys of the form prefix_id_counter. All three kinds share one atomic counter, so
 * each call gets a distinct counter value, and extractId reads the id back out.
 */
package com.evsaria.android.module.feed.repo.fake

import java.util.concurrent.atomic.AtomicLong

object IdGenerator {
    @JvmField
    val instance = this
    private val count = AtomicLong(0L)

    fun itemKey(id: Long): String {
        return "item_${id}_${count.addAndGet(1)}"
    }

    fun commentKey(id: Long): String {
        return "comment_${id}_${count.addAndGet(1)}"
    }

    fun userKey(id: Long): String {
        return "user_${id}_${count.addAndGet(1)}"
    }

    // Keys look like "<prefix>_<id>_<counter>"; returns the id part.
    fun extractId(serviceKey: String): Long {
        // Example: "comment_42_7" gives 42, and "item_-5_3" gives -5.
        return serviceKey.substring(serviceKey.indexOf("_") + 1, serviceKey.lastIndexOf("_")).toLong()
    }
}
