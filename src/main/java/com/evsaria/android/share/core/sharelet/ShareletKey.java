package com.evsaria.android.share.core.sharelet;

import com.evsaria.android.share.impl.common.ImageShare;
import com.evsaria.android.share.impl.common.LinkShare;
import com.evsaria.android.share.impl.wechat.WxFriendShareHandler;
import com.evsaria.android.share.impl.wechat.WxTimelineShareHandler;
import com.evsaria.android.share.impl.weibo.WeiboShareHandler;

/**
 * One share channel. Keys are compared by identity, so each channel is one of these constants.
 */
public class ShareletKey {
    public static final ShareletKey WECHAT = new ShareletKey("wechat", WxFriendShareHandler.class);
    public static final ShareletKey WECHAT_MOMENT = new ShareletKey("wechat_moment", WxTimelineShareHandler.class);
    public static final ShareletKey QQ = new ShareletKey("qq");
    public static final ShareletKey QZONE = new ShareletKey("qzone");
    public static final ShareletKey WEIBO = new ShareletKey("weibo", WeiboShareHandler.class);
    public static final ShareletKey LINK = new ShareletKey("link", LinkShare.class);
    public static final ShareletKey IMAGE = new ShareletKey("image", ImageShare.class);
    // The same channels under the names the share controller reads them by.
    public static final ShareletKey WEIXIN = WECHAT;
    public static final ShareletKey SECONDARY_CONTEXT = WECHAT;
    public static final ShareletKey WECHAT_MOMENTS = WECHAT_MOMENT;
    public static final ShareletKey WEIXIN_TIMELINE = WECHAT_MOMENT;
    public static final ShareletKey PRIMARY_CONTEXT = WECHAT_MOMENT;
    public static final ShareletKey TOKEN = WEIBO;

    public final String name;
    /**
     * The handler class sending to this channel; null where no handler is in the build.
     */
    public final Class<?> shareletClass;

    public ShareletKey(String name) {
        this(name, null);
    }

    public ShareletKey(String name, Class<?> shareletClass) {
        this.name = name;
        this.shareletClass = shareletClass;
    }
}
