/*
 * Keeps one queue of publish beans per type, runs at most one UploadTask at a time, and persists
 * every type-1 bean it holds to SharedPreferences as a Base64-serialized list. init stores the
 * context and restores saved beans on a background executor; until that finishes, loaded is false
 * and enqueue defers its bean to a runnable that loads first. The public mutators are synchronized
 * on this object, and the background runnables lock the same monitor. Listener calls are mostly
 * posted to the main thread. UploadTask reports back through onFailure or onSuspended, which clear
 * the running task, save, reset uploading and start the next queued bean.
 */
package com.evsaria.android.module.publish.publish

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.util.LongSparseArray
import android.util.Base64
import android.util.SparseArray
import com.evsaria.android.mi.publish.PublishListener
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.utils.serializeToBase64
import com.evsaria.android.utils.TaskExecutor
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.LinkedList

@SuppressLint("StaticFieldLeak")
object PublishManager {

    /**
     * Must be set by init before loadBeans or saveBeans run, or the lateinit access throws.
     */
    private lateinit var appContext: Context

    /**
     * Listener sets keyed by bean type, so a listener added twice for one type is notified once.
     */
    private val callbacks = SparseArray<HashSet<PublishListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only types 1 and 2 get a queue in the init block, so EnqueueAction drops beans of any other
     * type.
     */
    private val pendingBeans = SparseArray<LinkedList<PublishBean>>()
    /**
     * Beans that are neither queued nor uploading, meaning restored or suspended ones, keyed by
     * fakeId so retry and cancelByFakeId can find them.
     */
    private val beansByFakeId = LongSparseArray<PublishBean>()
    /**
     * Keyed by bean type, so it holds at most one task per type.
     */
    private var uploadTasks = SparseArray<UploadTask>()
    private var uploading = false

    private var loaded = false
    /**
     * Generated fakeIds count down from here, which keeps them negative.
     */
    private var minFakeId = 0L


    fun init(context: Context) {
        appContext = context
        // loaded stays false until LoadRunnable has restored the beans.
        TaskExecutor.inst().execute(LoadRunnable)
    }

    init {
        pendingBeans.put(1, LinkedList())
        pendingBeans.put(2, LinkedList())
    }

    /**
     * 将需要发布的bean从SharedPreference中取出
     *
     */
    private fun loadBeans(): ArrayList<PublishBean>? {
        // Any exception while deserializing yields null, and restoreBeans treats null as no saved
        // beans.
        @Suppress("UNCHECKED_CAST")
        return appContext.getSharedPreferences("publish", 0)
                .getString("publish_bean", "")
                .let { ByteArrayInputStream(Base64.decode(it, 0)) }
                .use {
                    try {
                        ObjectInputStream(it).use { stream ->
                            stream.readObject() as? ArrayList<PublishBean>
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
    }

    /**
     * 取出后还原成fakeId 的bean
     * @param beanList
     */
    private fun restoreBeans(beanList: ArrayList<PublishBean>?) {
        // Both LoadRunnable and LoadAndEnqueueRunnable call this, and only the first call takes
        // effect.
        if (loaded) {
            return
        }
        // Starts at 0, so the stored minimum becomes at most -1; saved ids -3 and -5 give
        // minFakeId -6.
        var minFakeId = 0L
        beanList?.forEach {
            beansByFakeId.put(it.fakeId, it)
            if (it.fakeId < minFakeId) {
                minFakeId = it.fakeId
            }
        }
        for (i in beansByFakeId.size() - 1 downTo 0) {
            val bean = beansByFakeId[beansByFakeId.keyAt(i)]
            bean ?: continue
            // Every restored bean gets state 1, whatever state it was saved with, for example 3
            // for one that was uploading.
            bean.state = 1
            // Only listeners registered before loading finishes are notified here; later ones get
            // the restored beans replayed by addCallback.
            val callbacks = callbacks[bean.type] ?: continue
            callbacks.forEach {
                mainHandler.post(RestoreCallbackRunnable(it, bean))
            }
        }


        loaded = true
        // Qualified because the local minFakeId shadows the field.
        PublishManager.minFakeId = minFakeId - 1
    }

    /**
     * 将所有图文类型的bean保存到SharedPreference中
     *
     */
    private fun saveBeans() {

        // Collects type-1 beans from the fakeId map, the running tasks and the pending queues, and
        // the result replaces the whole stored list.
        val beanList = arrayListOf<PublishBean>()
        for (i in 0 until beansByFakeId.size()) {
            val bean = beansByFakeId[beansByFakeId.keyAt(i)]
            bean ?: continue
            if (bean.type == 1) {
                beanList.add(bean)
            }
        }

        for (i in 0 until uploadTasks.size()) {
            val task = uploadTasks[uploadTasks.keyAt(i)]
            task ?: continue
            if (task.bean.type == 1) {
                beanList.add(task.bean)
            }
        }

        for (i in 0 until pendingBeans.size()) {
            val list = pendingBeans[pendingBeans.keyAt(i)]
            list ?: continue
            list.forEach {
                if (it.type == 1) {
                    beanList.add(it)
                }
            }
        }

        appContext.getSharedPreferences("publish", 0)
            .edit()
            .putString("publish_bean", beanList.serializeToBase64())
            .apply()
    }

    @Synchronized
    fun addCallback(type: Int, callback: PublishListener) {
        // Before loading, nothing is replayed; the listener joins the set below and restoreBeans
        // notifies it later.
        if (loaded) {
            for (i in beansByFakeId.size() - 1 downTo 0) {
                val bean = beansByFakeId[beansByFakeId.keyAt(i)]
                bean ?: continue
                if (type != bean.type) {
                    continue
                }
                mainHandler.post(AddCallbackRunnable(bean, type, callback))
            }
        }
        callbacks[type]?.add(callback) ?: callbacks.put(type, hashSetOf(callback))
    }

    @Synchronized
    fun enqueue(bean: PublishBean?) {
        if (!loaded) {
            TaskExecutor.inst().execute(LoadAndEnqueueRunnable(bean))
            return
        }
        EnqueueAction(bean)
    }

    @Synchronized
    fun retry(fakeId: Long) {
        // Removed from the map first so the bean is not held twice once it is queued again; an
        // unknown fakeId gives null, which EnqueueAction ignores.
        val bean = beansByFakeId[fakeId]
        beansByFakeId.remove(fakeId)
        saveBeans()
        enqueue(bean)

    }

    @Synchronized
    fun cancelByFakeId(fakeId: Long) {
        // 如果这个弹性已经在上传时，先取消上传 再调用发布回调
        for (i in 0 until uploadTasks.size()) {
            val task = uploadTasks[uploadTasks.keyAt(i)]
            task ?: continue
            if (task.bean.fakeId != fakeId) {
                continue
            }
            // The bean reaches the map again through onSuspended, which is posted to the main
            // thread and also starts the next upload.
            task.cancel()
            task.bean.state = 1
            mainHandler.post(CancelUploadRunnable(task))
            return
        }
        // 否则如果上传队列中有，直接将其删除
        for (i in 0 until pendingBeans.size()) {
            val list = pendingBeans[pendingBeans.keyAt(i)] ?: continue
            // Only the first queued bean with this fakeId is removed.
            list.firstOrNull { it.fakeId == fakeId }?.run {
                list.remove(this)
                saveBeans()
                return
            }
        }
        // 否则也需要删除
        beansByFakeId.remove(fakeId)
        saveBeans()
    }

    private fun startUpload(type: Int) {
        // If this type's queue is empty, the first non-empty queue in key order is used instead.
        val list = pendingBeans[type]?.takeIf { it.isNotEmpty() }
            ?: (0 until pendingBeans.size()).map { pendingBeans.valueAt(it) }.firstOrNull { it.isNotEmpty() }
            ?: return

        // The uploading flag is shared by all types, so only one upload runs at a time. Each call
        // resumes the queue of the given type first, then any other non-empty queue.
        if (!uploading && list.isNotEmpty()) {
            val bean = list.removeFirst()
            uploading = true
            val task = UploadTask(bean)
            task.start()
            // Registered before saveBeans so the bean, already off the queue, is still written
            // out.
            uploadTasks.put(bean.type, task)
            bean.state = 3
            saveBeans()
        }
    }

    private class RestoreCallbackRunnable(
        private val listener: PublishListener,
        private val bean: PublishBean) : Runnable {

        override fun run() {
            listener.onPublishStart(bean)
        }
    }

    private class AddCallbackRunnable(
        private val bean: PublishBean,
        private val type: Int,
        private val callback: PublishListener
    ) : Runnable {
        override fun run() {
            callback.onPublishStart(bean)
        }
    }

    private object EnqueueAction {
        operator fun invoke(bean: PublishBean?) {
            bean ?: return
            val list = pendingBeans[bean.type] ?: return
            list.add(bean)
            if (bean.fakeId == 0L) {
                // Wraps back to -1 rather than underflowing past Long.MIN_VALUE.
                minFakeId = if (minFakeId == Long.MIN_VALUE) -1 else minFakeId - 1
                bean.fakeId = minFakeId
            }
            // A bean with a non-zero fakeId, such as one passed by retry, keeps its id.
            bean.state = 2

            val callbacks = callbacks[bean.type]
            callbacks?.forEach {
                mainHandler.post(EnqueueCallbackRunnable(it, bean))
            }
            saveBeans()
            startUpload(bean.type)
        }

        private class EnqueueCallbackRunnable(
            private val listener: PublishListener,
            private val bean: PublishBean) : Runnable {

            override fun run() {
                listener.onPublishStart(bean)
            }
        }


    }

    private class LoadAndEnqueueRunnable(private val bean: PublishBean?) : Runnable {
        override fun run() {
            val beanList = loadBeans()
            // Locks the same monitor as the @Synchronized methods, so restore and enqueue cannot
            // interleave with them.
            synchronized(PublishManager) {
                PublishManager.restoreBeans(beanList)
                EnqueueAction.invoke(bean)
            }
        }
    }

    private object LoadRunnable : Runnable {

        override fun run() {
            val beanList = loadBeans()
            synchronized(PublishManager) {
                PublishManager.restoreBeans(beanList)
            }
        }
    }

    private class CancelUploadRunnable(
        private val task: UploadTask) : Runnable {
        override fun run() {
            onSuspended(task.bean, 3)
        }
    }

    /**
     * Listeners are called on the caller's thread, not posted to the main thread.
     */
    fun onProgress(bean: PublishBean, progress: Int) {
        callbacks[bean.type]?.forEach {
            it.onPublishProgress(bean, progress)
        }
    }

    /**
     * Reached from UploadTask when the post returns true; the bean is not put back in the fakeId
     * map, so it leaves the saved list.
     */
    @Synchronized
    fun onFailure(bean: PublishBean) {
        bean.state = 4
        callbacks[bean.type]?.forEach {
            it.onPublishSuccess(bean)
        }
        uploadTasks.remove(bean.type)
        saveBeans()
        uploading = false
        startUpload(bean.type)
    }

    @Synchronized
    fun onSuspended(bean: PublishBean, state: Int) {
        bean.state = 1
        callbacks[bean.type]?.forEach {
            it.onPublishFailed(bean)
        }
        // Keeping the bean here lets retry find it by fakeId and keeps it in the saved list if it
        // is type 1.
        beansByFakeId.put(bean.fakeId, bean)

        uploadTasks.remove(bean.type)
        saveBeans()
        uploading = false
        startUpload(bean.type)
    }
}
