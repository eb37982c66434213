/*
 * Publishes one bean in two stages: a media upload through PublishUploadTask, then a PostTask run
 * on TaskExecutor. Each outcome goes to PublishManager and to MonitorReporter. start runs the
 * upload, or goes straight to onSuccess with an empty response when no uploader exists for the
 * bean. The started flag, set by either upload callback, makes cancel stop the executor job under
 * taskKey instead of the uploader. The post result comes back to a main-looper Handler.
 */
package com.evsaria.android.module.publish.publish

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ss.android.girls.upload.UploadListener
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.ItemBean
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.evsaria.android.module.publish.post.PostTask
import com.evsaria.android.module.publish.upload.PublishUploadTask
import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.android.utils.TaskExecutor
import org.json.JSONObject
import java.util.concurrent.Callable
import kotlin.LazyThreadSafetyMode

class UploadTask(val bean: PublishBean) : UploadListener {

    /**
     * Built once on first access from start or cancel; a null result means the bean has no upload
     * stage.
     */
    private val uploader by lazy(LazyThreadSafetyMode.NONE) {
        PublishUploadTask.create(bean)
    }

    /**
     * Identifies the post job submitted in onSuccess so that cancel can stop it.
     */
    private var taskKey = TaskExecutor.inst().generateKey()
    private var started = false

    fun start() {
        uploader?.upload(this) ?: onSuccess("")
    }

    fun cancel() {
        if (!started) {
            uploader?.cancel()
        } else {
            TaskExecutor.inst().cancel(taskKey)
        }
    }

    override fun onRetry(at: Int) {
    }

    override fun onProgress(progress: Int) {
        PublishManager.onProgress(bean, progress)
    }

    override fun onFailure(type: Int, message: String?) {
        started = true
        // PublishManager puts the bean back in its fakeId map with state 1 and moves on to the
        // next queued bean.
        PublishManager.onSuspended(bean, 1)
        val event: String
        val errorCode: Int
        if (bean.type == 1) {
            event = "super_item_publish_network"
        } else {
            event = "super_comment_publish_network"
        }

        // Maps the uploader's failure type to a report code; for example type 2 gives 3, and any
        // unlisted type gives 0.
        errorCode = when (type) {
            1 -> 1
            2 -> 3
            4 -> 2
            else -> 0
        }

        val params = buildPublishParams()
        params.put("error", message)
        MonitorReporter.report(event, errorCode, params)

        val uploadEvent = getUploadEventName()
        // Only image or video media have an upload event, so other beans report just the publish
        // event.
        uploadEvent ?: return
        MonitorReporter.report(uploadEvent, 1, null)

    }

    override fun onSuccess(response: String) {
        started = true
        // The Callable's result arrives in msg.obj; only Boolean
        // true takes the first branch, while false or null (no PostTask created) goes to
        // onSuspended.
        TaskExecutor.inst().submit(taskKey, object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val success = msg.obj
                if (success is Boolean && success) {
                    PublishManager.onFailure(bean)
                    val eventName: String
                    if (bean.type == 1) {
                        eventName = "super_item_publish_network"
                    } else {
                        eventName = "super_comment_publish_network"
                    }
                    MonitorReporter.report(
                        eventName,
                        0,
                        buildPublishParams()
                    )
                } else {
                    // Reached when the post returns false or null; the bean is kept for retry.
                    PublishManager.onSuspended(bean, 2)
                    val eventName: String
                    if (bean.type == 1) {
                        eventName = "super_item_publish_network"
                    } else {
                        eventName = "super_comment_publish_network"
                    }
                    MonitorReporter.report(
                        eventName,
                        4,
                        buildPublishParams()
                    )

                }
            }
        }, object : Callable<Boolean?> {
            override fun call(): Boolean? {
                // Null when PostTask.create returns null for this bean and response.
                return PostTask.create(bean, response)
                    ?.post()
            }
        }, 1)

        // Upload-stage success is reported right after submitting, before the post finishes.
        val uploadEvent = getUploadEventName()
        uploadEvent ?: return
        MonitorReporter.report(uploadEvent, 0, null)
    }

    override fun onStatusChange(status: Int) {

    }

    /**
     * Returns null for beans that are neither items nor comments, or whose media is neither image
     * nor video.
     */
    private fun getUploadEventName(): String? {
        var uploadEvent: String? = null
        if (bean is ItemBean) {
            if (bean.media is ImageMedia) {
                uploadEvent = "super_item_imageupload_network"
            } else if (bean.media is VideoMedia) {
                uploadEvent = "super_item_videoupload_network"
            }
        } else if (bean is CommentBean) {
            if (bean.media is ImageMedia) {
                uploadEvent = "super_comment_imageupload_network"
            } else if (bean.media is VideoMedia) {
                uploadEvent = "super_comment_videoupload_network"
            }
        }
        return uploadEvent
    }

    /**
     * The codes differ by bean kind: an image item gives 1 but an image comment gives 2, items
     * with no media give 1, and beans of any other class give 0.
     */
    private fun buildPublishParams(): JSONObject {
        val publishType: Int
        if (bean is ItemBean) {
            if (bean.media == null) {
                publishType = 1
            } else if (bean.media is ImageMedia) {//图文
                publishType = 1
            } else if (bean.media is VideoMedia) {//视频
                publishType = 2
            } else {
                publishType = 3
            }
        } else if (bean is CommentBean) {
            if (bean.media == null) {
                publishType = 1
            } else if (bean.media is ImageMedia) {//图片
                publishType = 2
            } else if (bean.media is VideoMedia) {//视频
                publishType = 3
            } else {
                publishType = 1
            }
        } else {
            publishType = 0
        }
        val jsonObject = JSONObject()
        jsonObject.put("publishType", publishType)
        return jsonObject
    }
}
