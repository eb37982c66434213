/*
 * Builds a WeiboShareHandler from the share activity itself and the context's image URL, creating
 * a new handler on every call.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;
import com.evsaria.android.share.impl.weibo.WeiboShareHandler;

public class TokenShareFactory implements ShareFactory<WeiboShareHandler> {

    @Override
    public WeiboShareHandler create(ShareContext context) {
        return new WeiboShareHandler(context.getActivity(), context.getImageUrl());
    }
}
