/*
 * Holds an extra channel key bound to WxFriendShareHandler. Key checks in this code compare
 * references, so this exact instance must be passed.
 */
package com.evsaria.android.i_sharecontroller.model;

import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.share.impl.wechat.WxFriendShareHandler;

public class ShareChannels {

    public static ShareletKey WEIXIN_CHANNEL = new ShareletKey("weixin", WxFriendShareHandler.class);

}
