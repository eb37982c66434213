/*
 * Renders text into a TextView with each extracted hashtag coloured, bolded and made clickable.
 * setLinkedText copies the text into a SpannableStringBuilder and hands it to applySpans.
 * applySpans asks HashTagUtils for tag positions and lays three spans over each range. A click
 * looks up the matching hashtag among the supplied profile models for its id and name. It then
 * logs the click through DetailAppLog and opens the hashtag feed through DetailRouter.
 */
package com.evsaria.android.detail.action;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.detail.R;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.uikit.widget.PrioritizedClickableSpan;
import com.evsaria.android.utils.HashTagUtils;

import java.util.List;

public class MentionTextHelper {

    /**
     * 生成界面显示用文案
     */
    public static void setLinkedText(String text, final TextView textView, final Context context, final List<UserProfileModel> userProfileModels, final long itemId) {
        // Empty or null text leaves whatever the TextView already shows.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
            applySpans(context, userProfileModels, builder, textView, itemId);
        }
    }

    /**
     * 应用SPAN
     */
    private static void applySpans(final Context context, final List<UserProfileModel> userProfileModels, final SpannableStringBuilder builder, final TextView textView, final long itemId) {
        List<Pair<Integer, String>> hashTagIndice = HashTagUtils.instance.extractHashTags(builder);
        // With no tags the plain text is set here and no spans are applied.
        if (hashTagIndice.isEmpty()) {
            textView.setText(builder);
            return;
        }
        for (Pair<Integer, String> pair : hashTagIndice) {
            // Pairs at position 0 or with empty text get no spans. If every pair is skipped,
            // setText is never reached and the TextView keeps its old content.
            if (pair.first > 0 && !TextUtils.isEmpty(pair.second)) {
                final String text = pair.second;
                // The range also covers the one character before the tag text: with first = 4 and
                // text "cat", start = 3 and end = 7, spanning four characters.
                int start = pair.first - 1;
                int end = pair.first + text.length();
                //设置文本颜色
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置文本粗体
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置文本点击
                builder.setSpan(new PrioritizedClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        long hashtagId = 0;
                        String hashtagContent = "";
                        // The model list is searched when the user clicks, not when the spans are
                        // built. With no match the id stays 0 and the content empty, while the
                        // feed still opens with the tag text.
                        UserProfileModel model = findMatchingItem(userProfileModels, text);
                        if (model != null && model.getBaseHashtag() != null) {
                            hashtagId = model.getBaseHashtag().getHashtagId();
                            hashtagContent = model.getBaseHashtag().getName();
                        }
                        //埋点-点击话题标签
                        DetailAppLog.logHashtagClick(itemId, hashtagId, hashtagContent);
                        //打开话题标签详情Feed流
                        DetailRouter.openHashtagFeed(context, hashtagId, String.valueOf(text));
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Called again after each tag so the builder's latest spans are shown;
                // LinkMovementMethod is needed for the clickable spans to receive taps.
                textView.setText(builder);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 查找话题标签内容匹配的实体
     */
    private static UserProfileModel findMatchingItem(List<UserProfileModel> userProfileModels, CharSequence text) {
        if (userProfileModels == null || userProfileModels.isEmpty() || TextUtils.isEmpty(text)) {
            return null;
        }
        for (UserProfileModel item : userProfileModels) {
            // Exact, case-sensitive match of the tag text against the hashtag name; the first
            // matching model wins.
            if (item.getBaseHashtag() != null && text.equals(item.getBaseHashtag().getName())) {
                return item;
            }
        }
        return null;
    }
}
