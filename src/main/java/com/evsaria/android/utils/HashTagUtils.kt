/*
 * Finds hash tags in text, each being a '#' followed by one or more CJK ideographs, ASCII letters
 * or digits. It can also report whether any tag exists and choose the typeface used to draw tags.
 */
package com.evsaria.android.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Pair
import com.evsaria.common.utility.Logger
import java.util.ArrayList
import java.util.Collections
import java.util.regex.Matcher
import java.util.regex.Pattern

object HashTagUtils {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * HashTagUtils.instance.
     */
    @JvmField val instance = this


    private val TAG = javaClass.simpleName

    fun extractHashTags(text: CharSequence): List<Pair<Int, String>> {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList()
        }

        val list = ArrayList<Pair<Int, String>>()
        val m = Pattern.compile("#([\u4e00-\u9fa5a-zA-Z0-9]+)").matcher(text)

        while (m.find()) {
            if (m.groupCount() >= 1) {
                // The stored offset is where group 1 starts, which is just after the '#'. For
                // example, "hi #abc x" yields (4, "abc").
                list.add(Pair<Int, String>(m.start(1), m.group(1)))
            }
        }

        return list
    }

    fun containsHashTag(text: CharSequence): Boolean {
        if (TextUtils.isEmpty(text)) {
            return false
        }
        val pattern: Pattern = Pattern.compile("#([\u4e00-\u9fa5a-zA-Z0-9]+)")
        val matcher: Matcher = pattern.matcher(text)
        return matcher.find()
    }

    fun getHashTagTypeface(context: Context?): Typeface {
        try {
            // A null context gives bold default directly, and a failed asset load is logged and
            // also falls back to bold default.
            return if (context != null) Typeface.createFromAsset(
                context.assets,
                "fonts/hashtag.ttf"
            ) else Typeface.DEFAULT_BOLD
        } catch (e: Exception) {
            Logger.w(TAG, "failed to create Typeface for hash tag")
        }

        return Typeface.DEFAULT_BOLD
    }

}
