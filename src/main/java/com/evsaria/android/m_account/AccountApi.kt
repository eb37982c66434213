/*
 * Wraps the account HTTP endpoints used by the session code. checkOut and refreshUserInfoAsync run
 * on TaskExecutor, while fetchWelcomeBackEgg, fetchUserInfo and fetchLoginRecall block the calling
 * thread until the response arrives. The check-in reply is written into AccountSessionManager
 * (welcome-back data and loginEnabled), and the other fetches return a ModelResult.
 */
package com.evsaria.android.m_account

import android.text.TextUtils
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.m_account.user.UserInfo2
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.shell.analytics.AppLogHolder
import com.evsaria.android.utils.ModelResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.url.ApiUrls
import org.json.JSONObject

internal object AccountApi {
    private val checkOutUrl = ApiUrls.apiHost + "bds/user/check_out/"
    private val checkInUrl = ApiUrls.apiHost + "bds/user/check_in/"
    private val loginRecallUrl = ApiUrls.apiHost + "bds/user/login_recall/"
    private val userInfoUrl = ApiUrls.buildHttpsUrl("accounts.example") + "passport/user/info/"

    interface ResultCallback {
        fun onResult(success: Boolean)
    }

    fun getWebLoginUrl() : String {
        return AppLogHolder.getInstance().addParamsToUrl(ApiUrls.buildHttpsUrl("accounts.example") + "passport/web/web_login/", true)
    }

    /**
     * Reports on the executor thread: true once the POST returns, false if it throws. Each of the
     * three timeouts is set to 500, so a slow server quickly yields false.
     */
    fun checkOut(callback: ResultCallback) {
        TaskExecutor.getInstance().execute {
            try {
                HttpClient.create(checkOutUrl)
                        .connectTimeout(500L)
                        .readTimeout(500L)
                        .writeTimeout(500L)
                        .post()
                callback.onResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onResult(false)
            }
        }
    }

    /**
     * Blocks on a POST whose only parameter is the scene, and swallows any failure. A missing or
     * -1 status_code, or no data object, ends it without touching AccountSessionManager. An egg's
     * title, content, button_text and schema go into UserInfo2's userName, avatarUrl, mobileNumber
     * and platforms before the welcome-back screen is scheduled; loginEnabled follows
     * weixin_login, false when absent.
     */
    fun fetchWelcomeBackEgg(scene: Int) {
        try {
            val param = HashMap<String,String>(1).apply {
                put("scene", "$scene")
            }
            val json = HttpClient.create(checkInUrl).params(param).post()
            val jsonObject = JSONObject(json)
            val statusCode = jsonObject.optInt("status_code", -1)
            if (statusCode == -1) return

            val dataObj = jsonObject.optJSONObject("data")?:return

            dataObj.optJSONObject("egg")?.also {
                UserInfo2().apply {
                    userName = it.optString("title")
                    avatarUrl = it.optString("content")
                    mobileNumber = it.optString("button_text")
                    platforms = it.optString("schema")
                }.let {
                    AccountSessionManager.welcomeBack = it
                    AccountSessionManager.showWelcomeBackDelayed()
                }
            }

            AccountSessionManager.loginEnabled = dataObj.optBoolean("weixin_login", false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only sends the GET off the calling thread; the response body is not read here.
     */
    fun refreshUserInfoAsync() {
        TaskExecutor.getInstance().execute {
            try {
                HttpClient.create(userInfoUrl)
                        .get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null body gives the data error; message "success" with a parsable data object gives the
     * session; any other message gives data.description or an empty message. JSON parse failures
     * are not caught here and reach the caller.
     */
    fun fetchUserInfo(): ModelResult<UserSession> {
        val json = HttpClient.create(userInfoUrl)
                .get()

        return if (json != null) {
            val jsonObject = JSONObject(json)
            val message = jsonObject.optString("message")
            if (TextUtils.equals(message, "success")) {
                val data = jsonObject.optJSONObject("data")
                val userSession = UserSession.fromJson(data)
                if (userSession != null) {
                    ModelResult.getSuccess("", userSession)
                } else {
                    ModelResult.getError(-1, "", null)
                }
            } else {
                ModelResult.getError(-1, jsonObject.optJSONObject("data")?.optString("description") ?: "", null)
            }
        } else {
            ModelResult.getDataError()
        }
    }

    /**
     * Succeeds only when status_code is present and not -1 and data.text exists; every other
     * outcome, exceptions included, returns the same -1 error.
     */
    fun fetchLoginRecall(): ModelResult<String> {
        try {
            val json = HttpClient.create(loginRecallUrl).get()
            val jsonObject = JSONObject(json)
            val statusCode = jsonObject.optInt("status_code", -1)
            if (statusCode == -1) return ModelResult.getError(-1, "", null)
            jsonObject.optJSONObject("data")?.optString("text", null)?.also {
                return ModelResult.getSuccess("", it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ModelResult.getError(-1, "", null)
    }
}
