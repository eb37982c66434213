/*
 * Maps internal platform names to labels for analytics and display.
 */
package com.evsaria.android.m_account.analytics

import android.text.TextUtils

class PlatformMapper {
    companion object {

        fun toAnalyticsName(platformName: String?): String {
            // Any name other than weixin or qzone_sns, including null, maps to phone;
            // toDisplayName gives QQ for qzone_sns and an empty string for everything else.
            if (TextUtils.equals("weixin", platformName)) {
                return "wechat"
            } else if (TextUtils.equals("qzone_sns", platformName)) {
                return "qq"
            }
            return "phone"
        }

        fun toDisplayName(platformName: String?): String {
            if (TextUtils.equals("qzone_sns", platformName)) {
                return "QQ"
            }
            return ""
        }
    }
}
