/*
 * Keeps one shared log bundle in a companion object. addExtJson must run first to set it.
 * putAppLogValue then adds String or Long values to it, and reportAppLog sends the bundle through
 * DetailAppLog.logGoDetail.
 */
package com.evsaria.android.detail.applog

import android.os.Bundle
import com.evsaria.common.utility.StringUtils

/**
 * 详情页共用的applogBundle，进行设置和读取
 */
class AppLogParams {

    companion object {

        private lateinit var mAppLogBundle: Bundle

        /**
         * 设置applogBundle，gdExtJson不为空时改用由它解析出的bundle
         */
        fun addExtJson(bundle: Bundle, gdExtJson: String?) {
            //准备上报数据
            mAppLogBundle = bundle
            if (!StringUtils.isEmpty(gdExtJson)) {
                //更新applogbundle
                val jsonExtBundle = DetailAppLog.parseJsonBundle(gdExtJson)
                // The parsed bundle replaces the passed one; the two are not merged.
                mAppLogBundle = jsonExtBundle
            }
        }

        /**
         * Values that are neither String nor Long are dropped without notice. Calling this before
         * addExtJson throws, because the lateinit bundle is not yet set.
         */
        fun putAppLogValue(key: String, value: Any) {
            if (value is String) {
                mAppLogBundle.putString(key, value)
            }
            if (value is Long) {
                mAppLogBundle.putLong(key, value)
            }
        }

        fun reportAppLog() {
            DetailAppLog.logGoDetail(mAppLogBundle)
        }
    }
}
