/*
 * Base for helpers that run work on the shared TaskExecutor and deliver results to a nullable
 * target on the main thread, where handleMessage routes each message by whether a target is set.
 */
package com.evsaria.android.base.profile.feedback

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evsaria.android.utils.TaskExecutor

/**
 * Runs tasks in the background and posts results through a main-thread handler.
 */
abstract class CancelableHandler<T> : Handler.Callback {
    private val taskKey: TaskExecutor.TaskKey = TaskExecutor.inst().generateKey()
    private var handler: Handler = Handler(Looper.getMainLooper(), this);
    private var target: T? = null

    fun getTarget(): T? {
        return target
    }

    fun setTarget(target: T?) {
        this.target = target
    }

    protected fun getHandler(): Handler {
        return handler
    }

    fun executeTask(runnable: Runnable) {
        TaskExecutor.inst().execute(runnable)
    }

    /**
     * Returning true marks the message handled. Runnables given to getHandler().post run directly
     * and never reach this method.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (target != null) {
            onDataMessage(msg)
        } else {
            onEmptyMessage(msg)
        }
        return true
    }

    protected fun onEmptyMessage(msg: Message) {
    }

    protected fun onDataMessage(msg: Message) {
    }
}
