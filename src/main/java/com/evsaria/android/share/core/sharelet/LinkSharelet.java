package com.evsaria.android.share.core.sharelet;

import android.os.Handler;

import com.evsaria.android.share.core.content.ShareMedia;

/**
 * Sends media of one share type (1 image through the channel's SDK, 2 image through a system share
 * intent); returns whether it was sent.
 */
public interface LinkSharelet extends Sharelet {
    boolean share(int shareType, ShareMedia media, Handler resultHandler);
}
