/*
 * Stand-in for the ies web-offline library's resource store: serves a page's resource from the
 * offline package folder when a file is there for it, at <folder>/<host>/<path> ("index.html"
 * for a path ending in "/").
 */
package com.evsaria.ies.weboffline;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OfflineResourceStore {
    private final File root;

    public OfflineResourceStore(File root) {
        this.root = root;
    }

    /**
     * The kept file as a response, or null when there is none for the URL.
     */
    public WebResourceResponse getResponse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (host == null || path.contains("..")) {
            return null;
        }
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File file = new File(new File(root, host), path);
        if (!file.isFile()) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "utf-8",
                    new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
