/*
 * Pairs one share channel key with its ShareData. A new item has sortOrder 1, which nothing here
 * changes, and style 0 until setStyle is called. getLinkObject and getShareObject delegate to the
 * ShareData, return null when none is set, and build a fresh object on each call.
 */
package com.evsaria.android.i_sharecontroller.model;

import android.content.Context;

import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.core.sharelet.ShareletKey;

public class ShareItem {

    private ShareletKey channel;
    private int sortOrder;
    private int style;
    private ShareData shareParams;

    public ShareItem(ShareletKey channel) {
        this.sortOrder = 1;
        this.channel = channel;
    }

    public ShareletKey getChannel() {
        return channel;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getStyle() {
        return style;
    }

    public ShareContent getLinkObject(Context context) {
        return shareParams == null ? null : shareParams.createLinkObject(context);
    }

    /**
     * Each call also replaces the shareObject that the ShareData stores.
     */
    public ShareMedia getShareObject(Context context) {
        return shareParams == null ? null : shareParams.createShareObject(context);
    }

    public void setChannel(ShareletKey channel) {
        this.channel = channel;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public ShareData getShareParams() {
        return shareParams;
    }

    public void setShareParams(ShareData shareParams) {
        this.shareParams = shareParams;
    }

    /**
     * Compares by reference, so only the exact ShareletKey constants match. Any other key,
     * including ShareChannels.WEIXIN_CHANNEL, yields null.
     */
    public String getChannelName() {
        return channel == ShareletKey.WECHAT ? "wechat" :
                (channel == ShareletKey.QQ ? "qq" :
                        (channel == ShareletKey.QZONE ? "qqzone" :
                                (channel == ShareletKey.WECHAT_MOMENT ? "wechat_moment" :
                                        (channel == ShareletKey.WEIBO ? "weibo" : null))));
    }

}
