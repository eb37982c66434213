/*
 * Tracks a device id in a single shared field: the first non-empty id passed to updateDid is
 * stored, and any later, different id is not stored but is sent to an exception-log endpoint on a
 * background task.
 */
package com.evsaria.android.base.app

import android.text.TextUtils
import com.evsaria.android.shell.analytics.AppLogHolder
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.url.ApiUrls
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.common.utility.Logger

/**
 * Keeps the first device id received and reports any later, different one.
 */
object DidDetector {
    @JvmField
    val instance = this

    private var did = ""

    /**
     * For ids "A" then "B", "A" is stored; "B" fires the event, logs an error and queues a report,
     * while "A" stays stored. An empty id, or one equal to the stored id, only logs.
     */
    fun updateDid(did: String) {
        if (!TextUtils.isEmpty(did) && !TextUtils.equals(this.did, did)) {
            AppLogHolder.getInstance().onEvent("bds_get_did", null)
            if (!TextUtils.isEmpty(this.did)) {
                Logger.e("DidDetector", "WTF!!! We got a different did exception, origin did: ${this.did}, latest did: $did")
                TaskExecutor.inst().execute(DidExceptionLogTask(did))
            } else {
                Logger.d("DidDetector", "don't worry, we got a did $did")
                this.did = did
            }
        } else {
            Logger.e("DidDetector", "WTF!!! We got a empty did")
        }
    }

    class DidExceptionLogTask(private val did: String) : Runnable {
        override fun run() {
            val params = HashMap<String, String>()
            params["exception_log"] = "origin did: ${DidDetector.did}, latest did: $did"
            HttpClient.create("${ApiUrls.apiHost}bds/exception/postlog/").params(params).post()
        }
    }
}
