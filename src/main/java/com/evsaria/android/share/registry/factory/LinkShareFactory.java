/*
 * Builds a LinkShare from the context's activity, content and link, creating a new instance on
 * every call.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;
import com.evsaria.android.share.impl.common.LinkShare;

public class LinkShareFactory implements ShareFactory<LinkShare> {

    @Override
    public LinkShare create(ShareContext context) {
        return new LinkShare(context.getActivity(), context.getContent(), context.getLink());
    }
}
