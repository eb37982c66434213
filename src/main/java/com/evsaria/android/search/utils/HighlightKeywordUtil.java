/*
 * Returns desc as a SpannableString in which every match of keyWord is colored with a foreground
 * color span.
 */
package com.evsaria.android.search.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.evsaria.common.utility.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightKeywordUtil {

    public static SpannableString highlight(int color,String desc, String keyWord) {
        SpannableString contentBuilder = new SpannableString(desc);

        try {
            // keyWord is compiled as a regular expression, so its metacharacters act as pattern
            // syntax. An invalid pattern is caught and logged, and desc comes back with no color.
            Pattern p = Pattern.compile(keyWord);
            Matcher matcher = p.matcher(contentBuilder);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan span1 = new ForegroundColorSpan(color);
                contentBuilder.setSpan(span1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Logger.e("HighLightKeyWordUtil", "getHighLightKeyWord error", e);
        }

        return  contentBuilder;
    }
}
