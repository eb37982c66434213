/*
 * Maps an item's channel to a sharelet and runs it. Style 4 items go through TokenShareRegistry
 * with the item's link object; styles 1 to 3 go through LinkShareRegistry with the item's share
 * media and its sort order. The sharelet's result is returned, and false is returned for null
 * inputs, other styles, or a channel without a sharelet.
 */
package com.evsaria.android.m_sharecontroller.service;

import android.app.Activity;
import android.os.Handler;

import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.registry.LinkShareRegistry;
import com.evsaria.android.share.registry.TokenShareRegistry;
import com.evsaria.android.share.registry.factory.ImageShareFactory;
import com.evsaria.android.share.registry.factory.LinkShareFactory;
import com.evsaria.android.share.registry.factory.PrimaryContextShareFactory;
import com.evsaria.android.share.registry.factory.SecondaryContextShareFactory;
import com.evsaria.android.share.registry.factory.ShareFactory;
import com.evsaria.android.share.registry.factory.TokenShareFactory;
import com.evsaria.android.share.core.sharelet.LinkSharelet;
import com.evsaria.android.share.core.sharelet.ShareTarget;
import com.evsaria.android.share.core.sharelet.Sharelet;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.util.HashMap;
import java.util.Map;

public class ShareDispatcher {

    /**
     * Static, so every instance and every registry built here shares one map with one factory per
     * channel key.
     */
    private static final Map<ShareletKey, ShareFactory<? extends Sharelet>> channelPlatforms = new HashMap<>();

    /**
     * Puts five new factories into the shared map on each call, replacing those under the same
     * keys, and returns that same map object.
     */
    private static Map<ShareletKey, ShareFactory<? extends Sharelet>> createPlatformMap() {
        channelPlatforms.put(ShareletKey.SECONDARY_CONTEXT, new SecondaryContextShareFactory());
        channelPlatforms.put(ShareletKey.PRIMARY_CONTEXT, new PrimaryContextShareFactory());
        channelPlatforms.put(ShareletKey.LINK, new LinkShareFactory());
        channelPlatforms.put(ShareletKey.IMAGE, new ImageShareFactory());
        channelPlatforms.put(ShareletKey.TOKEN, new TokenShareFactory());
        return channelPlatforms;
    }

    public boolean share(Activity activity, ShareItem model, Handler handler) {
        if (model == null || activity == null) {
            return false;
        }
        boolean result = false;
        // The value named style is the item's sort order. It is passed as the first argument to
        // LinkSharelet.share.
        int style = model.getSortOrder();
        int shareStyle = model.getStyle();
        if (model.getStyle() == 4) {
            ShareTarget shareCall = new TokenShareRegistry(ShareServiceImpl.createShareContext(activity), createPlatformMap())
                    .getSharelet(model.getChannel());
            if (shareCall != null) {
                // Token shares use the link object rather than the share media used by styles 1 to
                // 3.
                result = shareCall.share(model.getLinkObject(activity), handler);
            }
        } else if (shareStyle == 1 || shareStyle == 2 || shareStyle == 3) {
            ShareMedia shareContent = model.getShareObject(activity);
            LinkSharelet sharelet = new LinkShareRegistry(ShareServiceImpl.createShareContext(activity), createPlatformMap())
                    .getSharelet(model.getChannel());
            if (sharelet != null) {
                result = sharelet.share(style, shareContent, handler);
            }
        }
        return result;
    }
}
