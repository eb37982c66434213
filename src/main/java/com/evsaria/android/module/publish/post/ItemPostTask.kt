/*
 * Sends an ItemBean's text, link fields and uploaded media ids to the item endpoint. When
 * status_code is 0, it stores the returned item id and the parsed Share back into the bean. Every
 * failure shows up only as a false result.
 */
package com.evsaria.android.module.publish.post

import com.google.gson.Gson
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.mi.publish.bean.ItemBean
import com.evsaria.android.mi.publish.bean.LinkMedia
import com.evsaria.android.mi.publish.bean.Share
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONObject

class ItemPostTask(bean: ItemBean, uploadResponse: String) : PostTask(bean, uploadResponse) {

    private val itemUrl = ApiUrls.API_HOST + "bds/item/"

    override fun post(): Boolean {
        if (bean is ItemBean) {
            val itemBean = bean
            try {
                val request = HttpClient.createRequest(itemUrl)
                val params = HashMap<String, String>()
                params["text"] = itemBean.text

                val media = bean.media
                if (media is LinkMedia) {
                    // field adds a parameter only when its value is non-null, so absent link parts
                    // are left out of the request.
                    val field =
                        { fieldName: String, fieldValue: String? -> if (fieldValue != null) params[fieldName] = fieldValue }
                    field("link_title", media.linkTitle)
                    // The icon sends the last entry of its urlList, or nothing when the icon, list
                    // or entry is missing.
                    field("link_icon", media.linkIcon?.urlList?.lastOrNull()?.url)
                    field("link_url", media.linkUrl)
                    field("link_description", media.linkDescription)
                }
                // Empty strings that optString returns for missing keys become null, so an empty
                // uris or vid is never sent.
                if (uploadResponse.isNotEmpty()) {
                    val uploadResponseObj = JSONObject(uploadResponse)
                    val imageUris: String? = uploadResponseObj.optString("uris").let {
                        if (it.isEmpty()) {
                            null
                        } else {
                            it
                        }
                    }
                    if (imageUris != null) {
                        params["image_uris"] = imageUris
                    }
                    val vid: String? = uploadResponseObj.optString("vid").let {
                        if (it.isEmpty()) {
                            null
                        } else {
                            it
                        }
                    }
                    if (vid != null) {
                        params["video_id"] = vid
                        // vid is written to the bean here, before the request, so it stays set
                        // even when the post later fails.
                        itemBean.vid = vid
                    }
                }
                val response = request.send(params)
                val responseBodyString = response.body()
                val responseObj = JSONObject(responseBodyString)
                // Only status_code 0 is success, and a missing code reads as -1.
                val data = responseObj.optInt("status_code", -1).let {
                    if (it != 0) null else responseObj
                }
                if (data != null) {
                    data.optJSONObject("data").let {
                        itemBean.itemId = it?.optLong("item_id") ?: 0
                        val obj =
                            it?.optJSONObject("data")?.optJSONObject("item")?.optJSONObject("share")
                        itemBean.share = if (obj != null) {
                            Gson().fromJson<Share>(obj.toString(), Share::class.java)
                        } else null
                    }
                    return true
                }
            } catch (e: Exception) {

            }
        }
        return false
    }
}
