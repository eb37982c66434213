/*
 * Notified with the key of the clicked channel, and when the share UI is dismissed.
 */
package com.evsaria.android.i_sharecontroller;

import com.evsaria.android.share.core.sharelet.ShareletKey;

public interface ShareCallback {
    void onChannelClicked(ShareletKey shareletKey);
    void onDismiss();
}
