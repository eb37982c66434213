/*
 * Base class for media upload tasks, whose companion create picks the concrete task from the bean
 * and its media. Subclasses implement upload using the authUrl, apiHost, cancelKey and mainHandler
 * set up here. cancel uses the same cancelKey to stop work submitted to TaskExecutor.
 */
package com.evsaria.android.module.publish.upload

import android.os.Handler
import android.os.Looper
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.ItemBean
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.ss.android.girls.upload.UploadListener
import com.ss.android.girls.upload.UploadService
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.url.ApiUrls
import com.evsaria.ies.servicemanager.ServiceLocator

abstract class PublishUploadTask(private val bean: PublishBean, protected val uploadService: UploadService) {

    companion object Factory {
        /**
         * Returns null when ServiceLocator gives no UploadService for the group, or when the media
         * is neither ImageMedia nor VideoMedia. For example, a CommentBean holding VideoMedia gets
         * group "comment" and a VideoUploadTask.
         */
        fun create(bean: PublishBean): PublishUploadTask? {
            val media = when (bean) {
                is ItemBean -> bean.media
                is CommentBean -> bean.media
                else -> null
            }

            val group = when (bean) {
                is ItemBean -> "publish"
                is CommentBean -> "comment"
                else -> ""
            }

            // For a bean that is neither ItemBean nor CommentBean, the fallback group is used, but
            // media is also null, so create returns null whatever the locator gives.
            val uploadService = ServiceLocator.create(UploadService::class.java, group)

            return uploadService?.let {
                when (media) {
                    is ImageMedia -> ImageUploadTask(media, bean, uploadService)
                    is VideoMedia -> VideoUploadTask(media, bean, uploadService)
                    else -> null
                }
            }
        }
    }

    protected val authUrl = ApiUrls.apiHost + "bds/openapi/get_auth/"

    protected val apiHost = ApiUrls.apiHost

    /**
     * One key per task instance, so cancel() affects only the work this task submitted.
     */
    protected val cancelKey = TaskExecutor.inst().generateKey()

    /**
     * Subclasses use it to deliver early failures on the main thread.
     */
    protected val mainHandler = Handler(Looper.getMainLooper())

    abstract fun upload(callback: UploadListener)

    // Cancels the pending auth request and the running upload.
    fun cancel() {
        TaskExecutor.inst().cancel(cancelKey)
        uploadService.init()
    }
}
