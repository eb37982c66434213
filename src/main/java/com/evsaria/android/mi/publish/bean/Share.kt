/*
 * Share payload mapped by Gson from four keys, all nullable and read-only after construction.
 */
package com.evsaria.android.mi.publish.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also emits a no-arg constructor that Gson can
 * call.
 */
class Share(@SerializedName("share_url")
            val shareUrl: String? = null,
            @SerializedName("title")
            val title: String? = null,
            @SerializedName("content")
            val content: String? = null,
            @SerializedName("image_url")
            val imageUrl: String? = null) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
