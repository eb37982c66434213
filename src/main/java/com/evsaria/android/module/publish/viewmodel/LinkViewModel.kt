/*
 * Requests a link snapshot for a URL off the main thread and posts a Triple of a success flag, the
 * parsed ShareInfo and the requested URL. A network or JSON failure, a non-zero status_code and a
 * missing data.link object all post (false, null, url). Only a present link object posts true.
 */
package com.evsaria.android.module.publish.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.gson.Gson
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.module.publish.link.ShareInfo
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONObject

class LinkViewModel : ViewModel() {
    val snapshotLiveData: MutableLiveData<Triple<Boolean, ShareInfo?, String>> = MutableLiveData()

    fun fetchSnapshot(url: String) {
        TaskExecutor.getInstance().execute(Runnable {
            val jsonObject = try{
                JSONObject(HttpClient.with(BASE_URL).params(hashMapOf(
                    "url" to url
                )).execute())
            }catch (e :Exception){
                snapshotLiveData.postValue(Triple(false, null, url))
                return@Runnable
            }
            jsonObject.takeIf { it.optInt("status_code", -1) == 0 }?.also { jsonLinkObject ->
                jsonLinkObject.optJSONObject("data")?.optJSONObject("link")?.also { linkData ->
                    snapshotLiveData.postValue((Triple(true, Gson().fromJson(linkData.toString(), ShareInfo::class.java), url)))
                    // Returning here skips the failure post below, so each request posts exactly
                    // one result.
                    return@Runnable
                }
            }
            snapshotLiveData.postValue((Triple(false, null, url)))
        })
    }

    companion object {
        private val BASE_URL = ApiUrls.API_HOST + "bds/link/snapshot/"
    }
}
