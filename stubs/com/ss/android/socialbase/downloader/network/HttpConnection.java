/*
 * Stand-in for the file downloader's open HTTP response.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection {

    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;

    String getResponseHeaderField(String name);

    void release();
}
