/*
 * Supplies share configuration values: three fixed strings, plus the path of the app's external
 * cache directory as the content text.
 */
package com.evsaria.android.base.share;

import android.content.Context;

import com.evsaria.android.i_sharecontroller.config.ShareTextSource;

import java.io.File;

public class ShareConfig implements ShareTextSource {

    private Context context;

    private String cachePath;

    public ShareConfig(Context context) {
        this.context = context;
        // With a null context, or when getExternalCacheDir returns null, cachePath stays null and
        // getContentText returns null.
        if (context != null) {
            // External storage may be unavailable
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                cachePath = cacheDir.getPath();
            }
        }
    }

    @Override
    public String getTitleText() {
        return "YOUR_WECHAT_APP_ID";
    }

    @Override
    public String getContentText() {
        // Computed once in the constructor and not refreshed, so a directory that becomes
        // available later is not picked up.
        return cachePath;
    }

    @Override
    public String getImageUrlText() {
        return "YOUR_SHARE_APP_ID";
    }

    @Override
    public String getLinkUrlText() {
        return "YOUR_SHARE_APP_KEY";
    }
}
