/*
 * Turns a Long count into a short display string, picking a unit and precision by range; both unit
 * suffixes come from string resources and are read lazily on first use.
 */
package com.evsaria.android.utils

import android.content.Context

class CountFormatter(private val context: Context) {

    private val unit10k by lazy {
        context.resources.getString(R.string.count_format_unit_10k)
    }

    private val unit100m by lazy {
        context.resources.getString(R.string.count_format_unit_100m)
    }

    /**
     * 格式化[count]：负数显示为0，小于1万原样显示，
     * 1万到10万、1亿到10亿之间保留1位小数并带单位，其余取整并带单位
     */
    fun formatCount(count: Long): String {
        return when {
            count < 0 -> "0"
            count < 10000 -> count.toString()
            count < 100000 -> String.format("%.1f" + unit10k, count / 10000.0)
            // Integer division truncates here: 123456 becomes 12 with the 10k unit, while 12345 in
            // the previous branch becomes 1.2.
            count < 100000000 -> String.format("%d" + unit10k, count / 10000)
            count < 1000000000 -> String.format("%.1f" + unit100m, count / 100000000.0)
            else -> String.format("%d" + unit100m, count / 100000000)
        }
    }
}
