package com.evsaria.android.m_sharecontroller.image;

import android.content.Context;

import java.io.File;

/**
 * The folder share files go to: icons, thumbnails, downloaded images and saved screenshots.
 */
public class ShareDirUtil {

    /**
     * "share" under the external cache folder, or under the internal one when external storage is
     * absent; created when missing.
     */
    public static String getShareDirPath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
