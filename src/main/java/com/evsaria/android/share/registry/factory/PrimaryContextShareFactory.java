/*
 * Builds a WxTimelineShareHandler from the share title and the application context taken from the
 * share activity, creating a new handler on every call.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;
import com.evsaria.android.share.impl.wechat.WxTimelineShareHandler;

public class PrimaryContextShareFactory implements ShareFactory<WxTimelineShareHandler> {
    @Override
    public WxTimelineShareHandler create(ShareContext context) {
        return new WxTimelineShareHandler(context.getActivity().getApplicationContext(), context.getTitle());
    }
}
