/*
 * Checks whether an image's encoded bytes are already in Fresco's main disk cache, and uses that
 * with the network type and request level to pick one of two ImageInfo candidates.
 */
package com.evsaria.android.uikit.imagegrid;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.ImageInfo;

public class ImageGridHelper {
    public static boolean isCached(Uri firstUri) {
        boolean hasCache;
        if (firstUri == null) {
            hasCache = false;
        } else {
            ImageRequest request = ImageRequest.fromUri(firstUri);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            hasCache = ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
        }
        return hasCache;
    }

    /**
     * Starts from rawImageInfo and switches to imageInfo only when all of these hold: it is not a
     * manual reload, nothing is cached, the network is not Wi-Fi, none or 4G, requestLevel is not
     * 1, and imageInfo is not a GIF.
     */
    public static ImageInfo chooseImageInfo(ImageInfo imageInfo, boolean manuallyReload, ImageInfo rawImageInfo, NetworkUtils.NetworkType networkType, boolean hasCache, int requestLevel) {
        ImageInfo resolvedImage = rawImageInfo;
        if (!manuallyReload && !hasCache) {
            if ((networkType != NetworkUtils.NetworkType.WIFI) && (networkType != NetworkUtils.NetworkType.NONE) &&
                    (networkType != NetworkUtils.NetworkType.MOBILE_4G) &&
                    (requestLevel != 1) && !imageInfo.mIsGif) {
                resolvedImage = imageInfo;
            }
        }
        return resolvedImage;
    }
}
