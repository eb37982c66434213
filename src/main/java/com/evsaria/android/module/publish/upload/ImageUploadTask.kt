/*
 * Uploads every image file of an ImageMedia in two steps, submitted to TaskExecutor under the
 * inherited cancelKey. The first step is a GET to authUrl for an auth token. The second passes the
 * file paths and the caller's listener to uploadService.upload. Failures before the upload starts
 * are posted to the main thread as onFailure(4, "").
 */
package com.evsaria.android.module.publish.upload

import android.webkit.CookieManager
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.PublishBean
import com.ss.android.girls.upload.FileUploadParams
import com.ss.android.girls.upload.UploadListener
import com.ss.android.girls.upload.UploadService
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.utils.TaskExecutor
import org.json.JSONObject

class ImageUploadTask(
        private val media: ImageMedia,
        bean: PublishBean,
        uploadService: UploadService)
    : PublishUploadTask(bean, uploadService) {


    override fun upload(callback: UploadListener) {

        // Submitting under cancelKey lets cancel() in the base class reach this work.
        TaskExecutor.inst().submit(cancelKey, Runnable {

            // Fetch the upload auth token before starting the upload.
            val authToken = try {
                val getConfigResult = HttpClient.with(authUrl).doGet()

                // The token is read only when status_code is 0, and a missing status_code counts
                // as -1. A missing data object gives null, and a missing AuthSha1 gives an empty
                // string from optString.
                JSONObject(getConfigResult).takeIf {
                    it.optInt("status_code", -1) == 0
                }?.optJSONObject("data")?.optString("AuthSha1")
            } catch (e: Exception) {
                mainHandler.post {
                    callback.onFailure(4, "")
                }
                return@Runnable
            }

            // Null and empty tokens both fall through to the run branch below.
            authToken?.takeIf { it.isNotEmpty() }?.let {
                val cookieString = CookieManager.getInstance().getCookie(apiHost)
                // Each ImageModel contributes its filePath in list order; file and slice retries
                // are each limited to 1.
                val params = FileUploadParams.FileUploadParamsBuilder()
                        .setFiles(media.imageModels.map { model -> model.filePath }.toTypedArray())
                        .setUploadUrl(cookieString)
                        .setTempDir(it)
                        .setFileRetryCount(1)
                        .setSliceRetryCount(1)
                        .build()

                uploadService.upload(params, callback)
            } ?: run {
                // Posted through mainHandler so the listener sees this failure on the main thread,
                // as in the exception path.
                mainHandler.post {
                    callback.onFailure(4, "")
                }
            }
        })
    }
}
