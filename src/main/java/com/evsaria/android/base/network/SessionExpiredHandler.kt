/*
 * Watches every network result and, on status 11002, asks the account service to refresh the
 * account and reports a session-expired status event tagged with the request's URL path.
 */
package com.evsaria.android.base.network

import com.ss.android.socialbase.basenetwork.HttpRequest
import com.evsaria.android.i_account.AccountService
import com.evsaria.android.shell.network.NetworkResultCallback
import com.evsaria.android.shell.launch.MonitorReporter
import com.evsaria.ies.servicemanager.ServiceLocator
import org.json.JSONException
import org.json.JSONObject
import java.net.URL

object SessionExpiredHandler : NetworkResultCallback {
    private var accountService = ServiceLocator.create(AccountService::class.java)

    override fun onResult(httpRequest: HttpRequest, costTime: Long, statusCode: Int, message: String?) {
        // 11002 means the user session has expired
        if (statusCode == 11002) {
            accountService?.refreshAccount()
            try {
                val json = JSONObject()
                json.put("url", URL(httpRequest.url).path)
                MonitorReporter.reportStatusRate("super_user_session_expired", 1, json)
            } catch (e: JSONException) {
            }
        }
    }
}
