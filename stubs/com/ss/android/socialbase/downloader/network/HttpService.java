/*
 * Stand-in for the file downloader's HTTP service: opens a GET of url with the given headers.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface HttpService {

    HttpConnection connect(int maxBytes, String url, List<HttpHeader> headers) throws IOException;
}
