/*
 * Resolves an image URL to a local cached file path for sharing.
 */
package com.evsaria.android.m_sharecontroller.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.i_sharecontroller.config.ShareResultCallback;
import com.evsaria.android.i_sharecontroller.config.ShareTextFormatter;
import com.evsaria.android.m_sharecontroller.image.ShareImageHelper;

/**
 * 图片分享缓存
 *
 * 缓存的本地地址只在图片下载完毕时才返回，否则返回空值并开始加载图片
 *
 */
public class ShareUrlCache implements ShareTextFormatter {

    private Context context;

    public ShareUrlCache(Context context) {
        this.context = context;
    }

    @Override
    public String transformText(String url, ShareResultCallback callback) {
        // When the file is already cached, the path is returned and the callback, if any, gets it
        // with true at once; otherwise loading starts and the empty result is returned.
        String localImagePath = ShareImageHelper.getLocalImagePath(context, url);
        if (TextUtils.isEmpty(localImagePath)) {
            ShareImageHelper.loadImage(context, url, callback);
        } else {
            if (callback != null) {
                callback.onResult(localImagePath, true);
            }
        }
        return localImagePath;
    }

}
