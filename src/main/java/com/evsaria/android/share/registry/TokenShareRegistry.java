/*
 * Registry that hands out only sharelets whose class implements ShareTarget. getSharelet returns
 * null when the key is unknown, its class does not implement ShareTarget or it has no factory.
 */
package com.evsaria.android.share.registry;

import com.evsaria.android.share.registry.factory.ShareFactory;
import com.evsaria.android.share.core.sharelet.ShareTarget;
import com.evsaria.android.share.core.sharelet.Sharelet;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.util.Map;

public class TokenShareRegistry extends ShareRegistry {
    public TokenShareRegistry(ShareContext context, Map<ShareletKey, ShareFactory<? extends Sharelet>> map) {
        super(context, ShareTarget.class, map);
    }

    public ShareTarget getSharelet(ShareletKey key) {
        return (ShareTarget) resolve(key);
    }

}
