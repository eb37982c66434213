/*
 * Sends a CommentBean to the comment endpoint, or to the reply endpoint when it has a parent
 * commentId, adding media ids taken from uploadResponse. On success it copies the server's comment
 * and reply ids into the bean.
 */
package com.evsaria.android.module.publish.post

import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONObject

class CommentPostTask(bean: CommentBean, uploadResponse: String) : PostTask(bean, uploadResponse) {

    private val commentUrl = ApiUrls.API_HOST + "bds/comment/post/"

    private val replyUrl = ApiUrls.API_HOST + "bds/reply/post/"

    override fun post(): Boolean {
        if (bean is CommentBean) {
            val commentBean = bean
            try {
                // A commentId above zero selects the reply URL and sends comment_id. Otherwise
                // item_id is sent, and only when it is above zero.
                val url = if (commentBean.commentId > 0) replyUrl else commentUrl
                val request = HttpClient.createRequest(url)
                val params = HashMap<String, String>()
                params["text"] = commentBean.text
                if (commentBean.commentId > 0) {
                    params["comment_id"] = commentBean.commentId.toString()
                } else if (commentBean.itemId > 0) {
                    params["item_id"] = commentBean.itemId.toString()
                }
                // optString yields an empty string for a missing key, which is mapped to null so
                // that parameter is left out. Example: {"vid":"v1"} adds only video_id.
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
                    }
                }
                val response = request.send(params)
                val responseBodyString = response.body()
                val responseObj = JSONObject(responseBodyString)
                // Only status_code 0 counts as success, and a missing code reads as -1 and fails.
                val data = responseObj.optInt("status_code", -1).let {
                    if (it != 0) null else responseObj
                }
                if (data != null) {
                    // A missing data object still returns true, leaving both real ids at 0.
                    data.optJSONObject("data").let {
                        commentBean.realCommentId = it?.optLong("comment_id") ?: 0
                        commentBean.realReplyId = it?.optLong("reply_id") ?: 0
                    }
                    return true
                }
            } catch (e: Exception) {

            }
        }
        return false
    }
}
