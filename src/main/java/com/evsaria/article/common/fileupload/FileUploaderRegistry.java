/*
 * Static lookup from a type string to its FileUploadHandler: an empty or null type throws
 * IllegalArgumentException, and an unknown type yields null.
 */
package com.evsaria.article.common.fileupload;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FileUploaderRegistry {
    private static ConcurrentHashMap<String, FileUploadHandler> handlers = new ConcurrentHashMap();

    public FileUploaderRegistry() {
    }

    public static FileUploadHandler getHandler(String type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(type)) {
           throw new IllegalArgumentException("type must not be null"); 
        }

        return handlers.get(type);
    }
}
