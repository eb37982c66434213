/*
 * Builds a WxFriendShareHandler from the share title and the application context taken from the
 * share activity, creating a new handler on every call.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;
import com.evsaria.android.share.impl.wechat.WxFriendShareHandler;

public class SecondaryContextShareFactory implements ShareFactory<WxFriendShareHandler> {

    @Override
    public WxFriendShareHandler create(ShareContext context) {
        return new WxFriendShareHandler(context.getActivity().getApplicationContext(), context.getTitle());
    }
}
