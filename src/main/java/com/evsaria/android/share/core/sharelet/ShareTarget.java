package com.evsaria.android.share.core.sharelet;

import android.os.Handler;

import com.evsaria.android.share.core.content.ShareContent;

/**
 * Sends link content; returns whether it was sent.
 */
public interface ShareTarget extends Sharelet {
    boolean share(ShareContent shareContent, Handler resultHandler);
}
