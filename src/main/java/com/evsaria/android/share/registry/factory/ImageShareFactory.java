/*
 * Builds an ImageShare from the context's activity, content and link, creating a new instance on
 * every call.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;
import com.evsaria.android.share.impl.common.ImageShare;

public class ImageShareFactory implements ShareFactory<ImageShare> {

    @Override
    public ImageShare create(ShareContext context) {
        return new ImageShare(context.getActivity(), context.getContent(), context.getLink());
    }
}
