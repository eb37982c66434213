/*
 * Submits user feedback on a background task. When an image path is given and the file exists, the
 * image is uploaded first and its returned web_uri is attached to the feedback post. The outcome
 * is posted back on the main handler: onLogin is called on the target when the feedback post
 * reports success, and onLogout on every failure path.
 */
package com.evsaria.android.base.profile.feedback

import com.ss.android.socialbase.basenetwork.HttpClient
import com.ss.android.socialbase.basenetwork.model.MultipartBody
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONObject
import java.io.File

/**
 * Uploads the optional image first, then posts the feedback message.
 */
class FeedbackSubmitter : CancelableHandler<ProfileActionListener>() {
    private val imageUploadUrl = ApiUrls.buildHttpsUrl("api.backend.example") + "2/data/upload_image/"
    private val feedbackUrl = ApiUrls.buildHttpsUrl("api.backend.example") + "feedback/1/post_message/"

    /**
     * A missing file, an upload whose message is not "success", or any thrown exception, including
     * one from postFeedback, all post onLogout. Only the upload-success branch returns early to
     * skip that.
     */
    fun submitFeedback(content: String, contact: String?, imagePath: String?) {
        executeTask(object : Runnable {
            override fun run() {

                try {
                    if (imagePath == null) {
                        postFeedback(content, contact)
                    } else {
                        val imageFile = File(imagePath)
                        if (imageFile.exists()) {
                            val params = HashMap<String, String>()
                            params["image"] = imagePath
                            // The image is sent as a file field keyed "image", with maxLength set
                            // to 20 * 1024, i.e. 20480.
                            val result = JSONObject(HttpClient.create(imageUploadUrl).maxLength(20 * 1024).files(params).post())
                            val jsonObj = if (result.optString("message") == "success") result else null

                            if (jsonObj != null) {
                                val data = jsonObj.optJSONObject("data")
                                // A missing data object gives a null uri, so the post goes out
                                // without image_uri.
                                postFeedback(content, contact, data?.optString("web_uri"))
                                return
                            }
                        }

                        getHandler().post(object : Runnable {
                            override fun run() {
                                // The target is read when the Runnable runs on the main thread, so
                                // a target cleared before then receives nothing.
                                getTarget()?.onLogout()
                            }
                        })
                    }
                } catch (e: Exception) {
                    getHandler().post(object : Runnable {
                        override fun run() {
                            getTarget()?.onLogout()
                        }
                    })
                }
            }
        })
    }

    private fun postFeedback(content: String, contact: String?, imageUri: String? = null) {
        var requestHeaders = HashMap<String, String>()
        val multipartBody = MultipartBody()
        multipartBody.addField("content", content)
        multipartBody.addField("appkey", "YOUR_APP_KEY")
        contact?.let {
            multipartBody.addField("contact", contact)
        }
        imageUri?.let {
            multipartBody.addField("image_uri", imageUri)
        }
        val result = JSONObject(HttpClient.create(feedbackUrl).maxLength(20 * 1024).params(requestHeaders).body(multipartBody).post())
        if (result.optString("message") == "success") {
            getHandler().post(object : Runnable {
                override fun run() {
                    getTarget()?.onLogin()
                }
            })
        } else {
            getHandler().post(object : Runnable {
                override fun run() {
                    getTarget()?.onLogout()
                }
            })
        }
    }
}
