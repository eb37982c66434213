/*
 * Gives the account SDK's ErrorMapper HTTP GET and POST through HttpService, plus an integer code
 * for thrown exceptions.
 */
package com.evsaria.android.m_account.network

import android.content.Context
import com.ss.android.socialbase.basenetwork.HttpService
import com.evsaria.framwork.core.monitor.HttpResponseException
import com.evsaria.sdk.account.ErrorMapper

class AccountApi : ErrorMapper {

    // Performs a GET request and returns the response body.
    @Throws(Exception::class)
    override fun getErrorMessage(maxLength: Int, url: String?): String {
        val response = HttpService.with(url).maxLength(maxLength).doGet()
        return response
    }

    // Performs a POST request with the given parameters and returns the response body.
    @Throws(Exception::class)
    override fun formatErrorMessage(
        maxLength: Int,
        url: String,
        parameters: Map<String, String>?
    ): String {
        val params = HashMap<String, String>()
        // A null map posts no parameters; otherwise its entries are copied into a new HashMap
        // before the request is sent.
        parameters?.let {
            for (entry in it.entries) {
                params[entry.key] = entry.value
            }
        }
        val response = HttpService.with(url).maxLength(maxLength).params(params).doPost()
        return response
    }

    override fun toErrorCode(context: Context?, throwable: Throwable?): Int {
        // Only an HttpResponseException gives 11; any other throwable, or null, gives 0.
        if (throwable is HttpResponseException) {
            return 11
        }
        return 0
    }
}
