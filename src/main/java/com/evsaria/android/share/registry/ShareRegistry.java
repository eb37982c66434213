/*
 * Base registry that maps ShareletKey values to factories and builds sharelets on demand from one
 * ShareContext. The constructor copies the given factory map and keeps only the keys whose
 * sharelet class implements the interface a subclass passes in. resolve then builds a new instance
 * for such a key and returns null for any other.
 */
package com.evsaria.android.share.registry;

import com.evsaria.android.share.registry.factory.ShareFactory;
import com.evsaria.android.share.core.sharelet.Sharelet;
import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.share.impl.utils.ShareFileUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ShareRegistry {

    private static final Map<ShareletKey, ShareFactory<? extends Sharelet>> sharedFactories = new HashMap<>();

    private final ShareContext context;
    private final Class<? extends Sharelet> shareletType;
    /**
     * Filled by copying the constructor's map, so later changes to the caller's map do not reach
     * this registry.
     */
    private final Map<ShareletKey, ShareFactory<? extends Sharelet>> factories = new HashMap<>();
    private final Set<ShareletKey> supportedKeys = new HashSet<>();

    public ShareRegistry(ShareContext context, Class<? extends Sharelet> shareletType, Map<ShareletKey, ShareFactory<? extends Sharelet>> map) {

        if (context == null) {
            throw new IllegalArgumentException("share context is null");
        }

        if (shareletType == null) {
            throw new IllegalArgumentException("sharelet interface is null");
        }

        this.context = context;
        this.shareletType = shareletType;
        factories.putAll(map);

        // 只保留实现了本注册表所需接口的 key
        for (ShareletKey key : factories.keySet()) {
            if (ShareFileUtils.implementsInterface(key.shareletClass, this.shareletType)) {
                supportedKeys.add(key);
            }
        }
    }

    protected Sharelet resolve(ShareletKey key) {
        final Sharelet sharelet;

        // Each call creates a fresh sharelet through the factory; nothing is cached between calls.
        if (supportedKeys.contains(key)) {
            ShareFactory<? extends Sharelet> shareFactory = factories.get(key);
            sharelet = shareFactory != null ? shareFactory.create(context) : null;
        } else {
            sharelet = null;
        }
        return sharelet;
    }

}
