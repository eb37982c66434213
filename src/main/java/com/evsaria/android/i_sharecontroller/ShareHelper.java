/*
 * Static helpers that turn a ShareModel into ShareItem arrays, with one item per channel key from
 * getShareChannels. Each item carries a ShareData built from the model's title, content, image URL
 * and share URL. The entry points differ in the AdditionIconType they pass down;
 * buildShareItemsWithFlag instead takes a video flag and derives a local thumbnail path.
 * isChannelInstalled asks PackageManager whether a channel's app package is present, using the
 * package-name fields.
 */
package com.evsaria.android.i_sharecontroller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.i_sharecontroller.model.ShareChannels;
import com.evsaria.android.i_sharecontroller.model.ShareData;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShareHelper {

    /**
     * These package names are read by isChannelInstalled at call time, and because the fields are
     * not final, reassigning one changes later checks. WECHAT_PACKAGE serves both WECHAT keys.
     */
    public static String WECHAT_PACKAGE = "com.tencent.mm";
    public static String WECHAT_MOMENT_PACKAGE = "com.tencent.mm";
    public static String QQ_PACKAGE = "com.tencent.mobileqq";
    public static String QZONE_PACKAGE = "com.qzone";

    /**
     * Uses the VIDEO icon type, so every ShareData gets isVideo true and isGif false.
     */
    public static ShareItem[] getShareItems(Context context, ShareModel model) {
        return buildShareItems(context, model, IBaseShareService.AdditionIconType.VIDEO);
    }

    /**
     * Uses the NONE icon type, so both isVideo and isGif are false.
     */
    public static ShareItem[] getShareItemsWithoutIcon(Context context, ShareModel model) {
        return buildShareItems(context, model, IBaseShareService.AdditionIconType.NONE);
    }

    /**
     * Builds one item for the given channel with the VIDEO icon type.
     */
    public static ShareItem createShareItem(ShareletKey shareletKey, ShareModel model) {
        return createShareItemWithIcon(shareletKey, model, IBaseShareService.AdditionIconType.VIDEO);
    }

    /**
     * Returns null, not an empty array, when model is null; otherwise returns four items in
     * getShareChannels order. The model's image URL fills both imageUrl and targetUrl, extraUrl is
     * null, and enableSave and fromCard are false.
     */
    public static ShareItem[] buildShareItems(Context context, ShareModel model, IBaseShareService.AdditionIconType iconType) {
        ShareItem[] shareItems = null;
        if (model != null) {
            List<ShareItem> shareList = new ArrayList<>();
            for (ShareletKey shareletKey : getShareChannels(context, 1)) {
                ShareItem item = new ShareItem(shareletKey);
                item.setStyle(4);
                // Example: iconType GIF gives isVideo false and isGif true, and VIDEO gives the
                // reverse.
                item.setShareParams(new ShareData(model.getTitle(), model.getContent(),
                        model.getImageUrl(), model.getShareUrl(),
                        model.getImageUrl(),
                        null, iconType == IBaseShareService.AdditionIconType.VIDEO,
                        iconType == IBaseShareService.AdditionIconType.GIF, false, false));
                shareList.add(item);
            }
            // The array is sized to the list so that toArray fills it in place and returns it.
            shareItems = new ShareItem[shareList.size()];
            shareList.toArray(shareItems);
        }
        return shareItems;
    }

    /**
     * Works like buildShareItems but uses style 2 and no icon flags, and passes isShareVideo in
     * the fromCard position. ShareData.createShareObject later hands fromCard to ShareContentItem
     * as isVideo, so this flag ends up as the share object's isVideo.
     */
    public static ShareItem[] buildShareItemsWithFlag(Context context, ShareModel model, boolean isShareVideo) {
        ShareItem[] shareItems = null;
        if (model != null) {
            List<ShareItem> shareList = new ArrayList<>();
            for (ShareletKey shareletKey : getShareChannels(context, 1)) {
                ShareItem item = new ShareItem(shareletKey);
                item.setStyle(2);
                String thumbnailPath = null;
                Uri uri = Uri.parse(model.getImageUrl());
                if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    thumbnailPath = uri.getPath();
                }
                // thumbnailPath goes into the extraUrl argument, which createShareObject later
                // uses as the share object's shareUrl.
                ShareData data = new ShareData(model.getTitle(), model.getContent(),
                        model.getImageUrl(), model.getShareUrl(),
                        model.getImageUrl(),
                        thumbnailPath,
                        false,
                        false, false, isShareVideo);
                // The constructor has no thumbnail parameter, so the path is also set here.
                // Without this, ShareData.thumbnailPath stays null, and neither the share object
                // nor the link object would carry it.
                if (thumbnailPath != null) {
                    data.setThumbnailPath(thumbnailPath);
                }
                item.setShareParams(data);
                shareList.add(item);
            }
            shareItems = new ShareItem[shareList.size()];
            shareList.toArray(shareItems);
        }
        return shareItems;
    }

    /**
     * Returns null when model is null. Unlike buildShareItems, targetUrl and extraUrl are both
     * null here, so the share object built from this item has a null shareUrl.
     */
    public static ShareItem createShareItemWithIcon(ShareletKey shareletKey, ShareModel model, IBaseShareService.AdditionIconType iconType) {
        ShareItem shareItem = null;
        if (model != null) {
            shareItem = new ShareItem(shareletKey);
            shareItem.setStyle(4);
            shareItem.setShareParams(new ShareData(model.getTitle(), model.getContent(),
                    model.getImageUrl(), model.getShareUrl(),
                    null,
                    null,
                    iconType == IBaseShareService.AdditionIconType.VIDEO,
                    iconType == IBaseShareService.AdditionIconType.GIF, false, false));
        }
        return shareItem;
    }

    /**
     * A LinkedHashSet keeps insertion order, so the items in the built arrays come out as
     * WECHAT_MOMENT, WECHAT, QQ, QZONE.
     */
    public static Set<ShareletKey> getShareChannels(Context context, int bubbleGenreId) {
        Set<ShareletKey> shareletKeys = new LinkedHashSet<>();
        shareletKeys.add(ShareletKey.WECHAT_MOMENT);
        shareletKeys.add(ShareletKey.WECHAT);
        shareletKeys.add(ShareletKey.QQ);
        shareletKeys.add(ShareletKey.QZONE);
        return shareletKeys;
    }

    /**
     * Matches the key to candidate packages by reference. Both WECHAT keys and
     * ShareChannels.WEIXIN_CHANNEL use WECHAT_PACKAGE, QQ uses QQ_PACKAGE, and QZONE tries
     * QQ_PACKAGE then QZONE_PACKAGE. Any other key, or a null context, returns false.
     */
    public static boolean isChannelInstalled(Context context, ShareletKey key) {
        String[] packageName = null;
        boolean isInstalled = false;
        if (key == ShareletKey.WECHAT || key == ShareletKey.WECHAT_MOMENT || key == ShareChannels.WEIXIN_CHANNEL) {
            packageName = new String[]{WECHAT_PACKAGE};
        } else if (key == ShareletKey.QQ) {
            packageName = new String[]{QQ_PACKAGE};
        } else if (key == ShareletKey.QZONE) {
            packageName = new String[]{QQ_PACKAGE, QZONE_PACKAGE};
        }
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // any one of the listed packages being installed is enough
        for (String name : packageName) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package; catching it
                // lets the loop move on to the next candidate.
                PackageInfo packageInfo = packageManager.getPackageInfo(name, 0);
                if (packageInfo != null) {
                    isInstalled = true;
                    break;
                }
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        return isInstalled;
    }

}
