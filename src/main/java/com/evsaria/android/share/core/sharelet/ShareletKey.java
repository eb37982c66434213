package com.evsaria.android.share.core.sharelet;

/**
 * One share channel. Keys are compared by identity, so each channel is one of these constants.
 */
public class ShareletKey {
    public static final ShareletKey WECHAT = new ShareletKey("wechat");
    public static final ShareletKey WECHAT_MOMENT = new ShareletKey("wechat_moment");
    public static final ShareletKey QQ = new ShareletKey("qq");
    public static final ShareletKey QZONE = new ShareletKey("qzone");
    public static final ShareletKey WEIBO = new ShareletKey("weibo");

    public final String name;

    public ShareletKey(String name) {
        this.name = name;
    }
}
