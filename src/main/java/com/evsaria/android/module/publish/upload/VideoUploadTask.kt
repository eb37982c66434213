/*
 * Uploads the single video file of a VideoMedia with the same two-step flow as the image task.
 * Under cancelKey on TaskExecutor, it first GETs an auth token from authUrl. It then passes
 * UploadTaskParams and the caller's listener to uploadService.upload, and posts earlier failures
 * to the main thread as onFailure(4, "").
 */
package com.evsaria.android.module.publish.upload

import android.webkit.CookieManager
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.ss.android.girls.upload.UploadListener
import com.ss.android.girls.upload.UploadService
import com.ss.android.girls.upload.UploadTaskParams
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.utils.TaskExecutor
import org.json.JSONObject

class VideoUploadTask(private val media: VideoMedia,
                      bean: PublishBean,
                      uploadService: UploadService) :
        PublishUploadTask(bean, uploadService) {


    override fun upload(callback: UploadListener) {
        TaskExecutor.inst().submit(cancelKey, Runnable {

            // Fetch the upload auth token before starting the upload.
            val authToken = try {

                val getConfigResult = HttpClient.with(authUrl).doGet()

                // The token is taken only when status_code is 0, with a missing code read as -1. A
                // missing data object or AuthSha1 key leaves the token null or empty.
                JSONObject(getConfigResult).takeIf {
                    it.optInt("status_code", -1) == 0
                }?.optJSONObject("data")?.optString("AuthSha1")
            } catch (e: Exception) {
                mainHandler.post {
                    callback.onFailure(4, "")
                }
                return@Runnable
            }

            // Both null and empty tokens fall through to the failure branch.
            authToken?.takeIf { it.isNotEmpty() }?.let {

                val cookieString = CookieManager.getInstance().getCookie(apiHost)
                // Unlike the image task, only one path is sent, through setLabel. Retries stay at
                // 1 for both file and slice.
                val params = UploadTaskParams.UploadTaskParamsBuilder()
                        .setLabel(media.videoModel.filePath)
                        .setUploadUrl(cookieString)
                        .setTempDir(it)
                        .setFileRetryCount(1)
                        .setSliceRetryCount(1)
                        .build()

                uploadService.upload(params, callback)
            } ?: run {
                // Posted on mainHandler so this failure reaches the listener on the main thread,
                // as in the exception path.
                mainHandler.post {
                    callback.onFailure(4, "")
                }
            }
        })
    }
}
