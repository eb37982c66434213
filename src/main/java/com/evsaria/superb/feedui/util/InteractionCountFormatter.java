/*
 * Turns like, comment and share counts into display text. Counts of zero or less get a localized
 * placeholder string, and positive counts go to CountFormatter. The placeholders are read once in
 * the constructor, so a locale change needs a new instance.
 */
package com.evsaria.superb.feedui.util;

import android.content.Context;

import com.evsaria.android.utils.CountFormatter;
import com.evsaria.superb.feedui.R;

public class InteractionCountFormatter {

    private final String likePlaceholder;
    private final String commentPlaceholder;
    private final String sharePlaceholder;
    private final CountFormatter numberFormatter;

    public InteractionCountFormatter(Context appContext) {
        this.likePlaceholder = appContext.getString(R.string.feedui_like_placeholder);
        this.commentPlaceholder = appContext.getString(R.string.feedui_comment_placeholder);
        this.sharePlaceholder = appContext.getString(R.string.feedui_share_placeholder);

        numberFormatter = new CountFormatter(appContext);
    }

    public String formatLikeCount(long likeCount) {
        // A count of 0 or -5 both show likePlaceholder; only values of 1 and up reach the
        // formatter.
        return likeCount <= 0 ? likePlaceholder : numberFormatter.formatCount(likeCount);
    }

    public String formatCommentCount(long commentCount) {
        return commentCount <= 0 ? commentPlaceholder : numberFormatter.formatCount(commentCount);
    }

    public String formatShareCount(long shareCount) {
        return shareCount <= 0 ? sharePlaceholder : numberFormatter.formatCount(shareCount);
    }
}
