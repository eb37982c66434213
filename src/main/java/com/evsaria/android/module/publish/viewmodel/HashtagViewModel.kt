/*
 * Fetches hashtag suggestions for a keyword on a background executor and posts them to LiveData,
 * paired with the keyword that produced them. A reply counts only when its status_code is 0. Each
 * object under data.hashtags is parsed with Gson into a HashTagDetail. Any exception along the way
 * posts an empty list instead.
 */
package com.evsaria.android.module.publish.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.gson.Gson
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.module.publish.link.HashTagDetail
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONArray
import org.json.JSONObject

class HashtagViewModel : ViewModel() {
    val hashtags: MutableLiveData<Pair<String, List<HashTagDetail>>> = MutableLiveData()

    fun fetchSuggestions(keyword: String) {
        TaskExecutor.getInstance().execute(Runnable {
            try {
            val response = HttpClient.with(BASE_URL).params(hashMapOf(
                "keyword" to keyword
            )).execute()

            val gson = Gson()
            val hashtags = arrayListOf<HashTagDetail>()
            // A missing or non-zero status_code, or an absent data or hashtags entry, leaves the
            // list empty without throwing, so an empty result is still posted.
            JSONObject(response).takeIf { it.optInt("status_code", -1) == 0 }?.also { jsonObject ->
                jsonObject.optJSONObject("data")?.also { dataObject ->
                    dataObject.optJSONArray("hashtags")?.forEachJsonObject { item ->
                        gson.fromJson(item.toString(), HashTagDetail::class.java)?.also {
                            hashtags.add(it)
                        }
                    }
                }
            }
            // The keyword is posted with the list so an observer can tell which request a list
            // answers when several fetches overlap.
            this.hashtags.postValue(keyword to hashtags)
            } catch (e: Exception) {
                // A failed request or an unreadable reply is posted as an empty list.
                this.hashtags.postValue(keyword to emptyList<HashTagDetail>())
            }
        })
    }

    // Invokes the action for every object in the array, in order.
    private fun JSONArray.forEachJsonObject(action: (JSONObject) -> Unit) {
        // getJSONObject throws if an element is not an object, which lands in the catch and
        // discards every hashtag already parsed.
        for (i in 0 until length()) {
            action(getJSONObject(i))
        }
    }

    companion object {
        private val BASE_URL = ApiUrls.API_HOST + "bds/hashtag/suggest/"
    }
}
