/*
 * Holds the app's current UserSession, persists it in the "account_info" preferences and tells
 * registered UserIdCallback listeners when it changes. init must run before anything that touches
 * preferences, since it sets the context and restores a saved session. Listener calls go through a
 * main-looper handler, so they run on the main thread whichever thread called setUserInfo. It also
 * keeps the check-in flags, the welcome-back data filled in by AccountApi, and the keys set by
 * AccountServiceImpl.
 */
package com.evsaria.android.m_account

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.ss.android.common.applog.AppLog
import com.evsaria.android.i_account.callback.UserIdCallback
import com.evsaria.android.i_account.provider.ActivityProvider
import com.evsaria.android.m_account.user.UserInfo2
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.m_account.welcome.WelcomeBackActivity
import com.evsaria.android.utils.ModelResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.common.utility.Logger

@SuppressLint("StaticFieldLeak")
object AccountSessionManager {
    private val TAG = AccountSessionManager::class.java.simpleName

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    if (listeners.isNotEmpty()) {
                        for (listener in listeners) {
                            listener.onUserIdChanged(userInfo?.userId ?: 0)
                        }
                    }
                }
                1 -> {
                    (msg.obj as ModelResult<*>).run {
                        Logger.e(TAG, "user session expire ${isSuccess}")
                        if (!isSuccess) {
                            setUserInfo(null)
                        }
                    }
                }
            }
        }
    }

    private lateinit var mContext: Context

    lateinit var accountDepend: ActivityProvider

    private var userInfo: UserSession? = null

    var welcomeBack: UserInfo2 ? = null

    var loginEnabled = false

    var loginBlocked = false

    private var foreground = false
    private var refreshRequested = false

    var wxKey = ""
    var wxPlatformId = ""
    var qqKey = ""
    var qqPlatformId = ""

    fun init(context: Context) {
        mContext = context
        loadUserInfo()
    }

    fun onForeground() {
        foreground = true
    }

    /**
     * Clearing refreshRequested lets the next fetchEggOnce send its request again.
     */
    fun onBackground() {
        foreground = false
        refreshRequested = false
    }

    /**
     * 更新用户信息
     */
    fun refreshUserInfo(refresh: Boolean) {
        // 异步请求用户信息
        if (refresh && userInfo != null) {
            AccountApi.refreshUserInfoAsync()
        }
    }

    @Synchronized
    fun fetchEggOnce() {
        if (refreshRequested) return
        refreshRequested = true
        AccountApi.fetchWelcomeBackEgg(2)
    }

    private val listeners = HashSet<UserIdCallback>()

    fun addListener(listener: UserIdCallback) {
        listeners.add(listener)
    }

    fun getUserInfo(): UserSession? {
        return userInfo
    }

    /**
     * A session with a user id above 0 also starts a check-in on the executor. Listeners are
     * notified unless old and new values are both null; clearing an already empty session, for
     * example, only rewrites the preferences with 0 and empty strings.
     */
    fun setUserInfo(userSession: UserSession?) {
        if (userSession != null && userSession.userId > 0L) {
            TaskExecutor.getInstance().execute {
                AccountApi.fetchWelcomeBackEgg(1)
            }
        }
        AppLog.a(userSession?.userId ?: 0)
        AppLog.d(userSession?.sessionKey ?: "")
        if (userSession != null || this.userInfo != null) {
            this.userInfo = userSession
            notifyUserInfoChanged()
        }
        saveUserInfo()
    }

    @SuppressLint("ApplySharedPref")
    fun saveUserInfo() {
        mContext.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().run {
            putLong("user_id", userInfo?.userId ?: 0)
            putString("session_key", userInfo?.sessionKey ?: "")
            putString("mobile_number", userInfo?.mobile ?: "")
            putString("platforms", userInfo?.connectPlatforms.toString())
            commit()
        }
    }

    /**
     * A stored user id of 0 means no saved session and leaves userInfo null. The platforms string
     * is read by dropping its first and last characters, removing spaces and splitting on commas,
     * so "[a, b]" gives a and b.
     */
    private fun loadUserInfo() {
        val sp = mContext.getSharedPreferences("account_info", Context.MODE_PRIVATE)
        val userId = sp.getLong("user_id", 0)
        val sessionKey = sp.getString("session_key", "")
        val mobileNumber = sp.getString("mobile_number", "")
        val platforms = sp.getString("platforms", "")
        if (userId != 0L) {
            val userSession = UserSession().apply {
                setUserId(userId)
                setSessionKey(sessionKey)
                setMobile(mobileNumber)
                platforms?.takeIf { it.isNotEmpty() }?.let {
                    val terms = it.substring(1, it.length - 1)
                            .replace(" ", "")
                            .split(",")
                    terms.forEach {
                        addConnectPlatform(it)
                    }
                }
            }
            this.userInfo = userSession
            Log.d(TAG, "local user info is $userInfo")
        }
        AppLog.a(userId)
        AppLog.d(sessionKey)
    }

    private fun notifyUserInfoChanged() {
        val msg = handler.obtainMessage(0)
        handler.sendMessage(msg)
    }

    fun getLastLoginMobileNumber(): String {
        val sp = mContext.getSharedPreferences("account_info", Context.MODE_PRIVATE)
        return sp.getString("last_login_mobile_number", "") ?: ""
    }

    /**
     * apply writes asynchronously, unlike the commit in saveUserInfo.
     */
    fun saveLastLoginMobileNumber(mobileNumber: String) {
        mContext.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().run {
            putString("last_login_mobile_number", mobileNumber)
            apply()
        }
    }

    /**
     * After 2500 ms on the main thread, opens WelcomeBackActivity from the provider's current
     * activity, doing nothing if none is returned; accountDepend must already be set by
     * AccountServiceImpl.init.
     */
    fun showWelcomeBackDelayed() {
        handler.postDelayed({
            accountDepend.getActivity()?.let {
                it.startActivity(Intent(it, WelcomeBackActivity::class.java))
            }
        }, 2500)
    }

}
