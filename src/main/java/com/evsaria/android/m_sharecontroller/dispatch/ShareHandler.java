/*
 * Contract for sharing by channel key, returning whether it succeeded.
 */
package com.evsaria.android.m_sharecontroller.dispatch;

import com.evsaria.android.share.core.sharelet.ShareletKey;

public interface ShareHandler {

    boolean handle(ShareletKey type);
}
