/*
 * Static lookup from a type string to its LogUploadHandler: an empty or null type throws
 * IllegalArgumentException, and an unknown type yields null.
 */
package com.evsaria.article.common.logupload;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class LogUploaderRegistry {
    private static ConcurrentHashMap<String, LogUploadHandler> uploaders = new ConcurrentHashMap();

    public LogUploaderRegistry() {
    }

    public static LogUploadHandler getUploader(String type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(type)) {
           throw new IllegalArgumentException("type must not be null"); 
        }

        return uploaders.get(type);
    }
}
