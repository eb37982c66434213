/*
 * Serializable banner cell filled by Gson from title, sub_title, button_text, schema and
 * button_type keys; only the button type is non-null.
 */
package com.evsaria.android.mi.feed.repo.bean.cell

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ButtonBannerData : Serializable {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("sub_title")
    var subTitle: String? = null
    @SerializedName("button_text")
    var buttonText: String? = null
    @SerializedName("schema")
    var schema: String? = null
    /**
     * Starts at 0, which equals BUTTON_TYPE_UNKNOWN when the JSON leaves button_type out.
     */
    @SerializedName("button_type")
    var buttonType: Int = 0

    companion object {
        const val BUTTON_TYPE_UNKNOWN = 0
        const val BUTTON_TYPE_NORMAL = 1
        const val BUTTON_TYPE_TIME_MACHINE = 2
    }

}
