/*
 * Stand-in for the file downloader's short-named pluggable HTTP service:
 * a(maxBytes, url, headers) opens the GET.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.b;

import java.io.IOException;
import java.util.List;

public interface d {

    c a(int maxBytes, String url, List<b> headers) throws IOException;
}
