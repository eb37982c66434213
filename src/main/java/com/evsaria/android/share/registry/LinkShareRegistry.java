/*
 * Registry that hands out only sharelets whose class implements LinkSharelet. getSharelet returns
 * null for a key that is not registered, does not implement that interface or has no factory.
 */
package com.evsaria.android.share.registry;

import com.evsaria.android.share.registry.factory.ShareFactory;
import com.evsaria.android.share.core.sharelet.LinkSharelet;
import com.evsaria.android.share.core.sharelet.Sharelet;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.util.Map;

public class LinkShareRegistry extends ShareRegistry {

    public LinkShareRegistry(ShareContext context, Map<ShareletKey, ShareFactory<? extends Sharelet>> map) {
        super(context, LinkSharelet.class, map);
    }

    public LinkSharelet getSharelet(ShareletKey key) {
        return (LinkSharelet) resolve(key);
    }

}
