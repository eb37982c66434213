/*
 * Reads and writes feed settings through a SettingService that is fetched lazily from
 * ServiceLocator. Every getter falls back to its own default when the service is missing or
 * returns null. Every setter does nothing in that case.
 */
package com.evsaria.superb.feedui.util

import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.utils.settings.Settings2
import com.ss.android.socialbase.mi.settings.SettingService

object FeedSettings {
    @JvmField val instance = this

    /**
     * lazy runs its initializer once and caches a null result too, so a service registered later
     * is never picked up.
     */
    private val settingService : SettingService? by lazy { ServiceLocator.getInstance().getService(SettingService::class.java) }
    fun getLimitLines() : Int {
        return settingService2?.getSetting("limit_lines", 7, "bds_item_text_lines") ?: 7
    }

    fun getFoldLines() : Int {
        return settingService2?.getSetting("fold_lines", 5, "bds_item_text_lines") ?: 5
    }

    fun setLastRefreshTime(listType : String) {
        // Stores the current epoch milliseconds with listType as the key. getLastRefreshTime
        // returns 0 when nothing has been stored.
        settingService2?.setSetting(listType, System.currentTimeMillis(), Settings2.feedPageLeaveTimeKey)
    }

    fun getLastRefreshTime(listType : String) : Long {
        return settingService2?.getSetting(listType,
            0L, Settings2.feedPageLeaveTimeKey
        ) ?: 0L
    }

    fun getLoginDialogText() : String {
        return settingService2?.getSetting("bds_login_dialog_text", "确定要退出当前账号，重新登录以前的账号吗？", Settings2.bdsSettingsKey
        ) ?: "确定要退出当前账号，重新登录以前的账号吗？"

    }

    /**
     * 自动刷新timeout
     */
    fun getAutoRefreshTimeout() : Long {
        // The stored value is multiplied by 1000, so the default 1800 gives 1,800,000.
        return 1000L * (settingService2
            ?.getSetting("bds_feed_auto_refresh_timeout", 1800,
            Settings2.bdsSettingsKey
        ) ?: 1800)
    }

    fun setCategoryJson(categoryJson : String) {
        settingService2?.setSetting(Settings2.feedCategoryListJsonKey, categoryJson)
    }

    fun getCategoryJson() : String {
        return settingService2?.getSetting(Settings2.feedCategoryListJsonKey, "") ?: ""
    }

    private val settingService2: SettingService?
        get() = settingService
}
