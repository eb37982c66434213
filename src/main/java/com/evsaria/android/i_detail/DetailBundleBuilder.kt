/*
 * Collects detail-screen arguments into a Bundle through chained setters, and an instance is only
 * made via obtain(). Values given to putExtra and setClickArea wait in a private map and reach the
 * bundle only when setLogInfo runs after them, merged into the log-info sub-bundle.
 */
package com.evsaria.android.i_detail

import android.graphics.Rect
import android.os.Bundle
import com.evsaria.android.utils.bundle.BundleUtils

class DetailBundleBuilder private constructor() {
    val bundle: Bundle = Bundle()
    private val extras: HashMap<String, Any> = HashMap()

    companion object {
        @JvmStatic
        fun obtain(): DetailBundleBuilder {
            return DetailBundleBuilder()
        }
    }

    fun setCommentId(commentId: Long): DetailBundleBuilder {
        bundle.putLong("detail_comment_id", commentId)
        return this
    }

    fun setFromComment(fromComment: Boolean): DetailBundleBuilder {
        bundle.putBoolean("detail_from_comment", fromComment)
        return this
    }

    /**
     * With pending extras, the log bundle's entries are put over them, so a key present in both
     * keeps the log value; with none, the given bundle is stored as passed. Extras added after
     * this call are not included.
     */
    fun setLogInfo(logInfoBundle: Bundle): DetailBundleBuilder {
        if(extras.isNotEmpty()) {
            extras.putAll(BundleUtils.instance.toMap(logInfoBundle))
            bundle.putBundle("__bundle_app_log_key_", BundleUtils.instance.toBundle(extras))
        }else {
            bundle.putBundle("__bundle_app_log_key_", logInfoBundle)
        }
        return this
    }

    fun setVideoRect(rect: Rect?): DetailBundleBuilder {
        if(rect != null){
            bundle.putParcelable("feed_video_rect", rect)
        }
        return this
    }

    fun putExtra(key: String, value: Any) {
        extras[key] = value
    }

    fun setClickArea(value: Any) {
        putExtra("click_area", value)
    }
}
