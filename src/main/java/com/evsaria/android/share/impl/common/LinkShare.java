package com.evsaria.android.share.impl.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.sharelet.ShareTarget;
import com.evsaria.android.share.impl.utils.ShareFileUtils;

/**
 * Shares a link through the system share sheet: the title and the link as plain text. The factory
 * hands in the share config's content and link texts, which this share does not need.
 */
public class LinkShare implements ShareTarget {

    private final Activity activity;

    public LinkShare(Activity activity, String content, String link) {
        this.activity = activity;
    }

    /**
     * Returns false without a link or when nothing on the device takes plain text.
     */
    @Override
    public boolean share(ShareContent shareContent, Handler resultHandler) {
        if (activity == null || shareContent == null || TextUtils.isEmpty(shareContent.getUrl())) {
            return false;
        }
        String title = shareContent.getTitle();
        String text = TextUtils.isEmpty(title) ? shareContent.getUrl() : title + " " + shareContent.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!ShareFileUtils.isIntentResolvable(activity, intent)) {
            return false;
        }
        activity.startActivity(Intent.createChooser(intent, title));
        return true;
    }
}
