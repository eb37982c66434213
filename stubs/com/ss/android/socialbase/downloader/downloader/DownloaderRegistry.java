/*
 * Stand-in for the file downloader's registry of pluggable parts: the HTTP service every
 * download connects through. The built-in OkHttp one serves until the host hands in its own,
 * readable (HttpService) or short-named (network.d, wrapped here).
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.model.b;
import com.ss.android.socialbase.downloader.network.DefaultHttpService;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpService;
import com.ss.android.socialbase.downloader.network.c;
import com.ss.android.socialbase.downloader.network.d;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloaderRegistry {
    private static volatile HttpService httpService = new DefaultHttpService();

    public static HttpService getHttpService() {
        return httpService;
    }

    public static void setHttpService(HttpService service) {
        httpService = service;
    }

    public static void setHttpService(final d service) {
        httpService = new HttpService() {
            @Override
            public HttpConnection connect(int maxBytes, String url, List<HttpHeader> headers)
                    throws IOException {
                List<b> shortHeaders = new ArrayList<>();
                if (headers != null) {
                    for (HttpHeader header : headers) {
                        shortHeaders.add(new b(header));
                    }
                }
                final c connection = service.a(maxBytes, url, shortHeaders);
                if (connection == null) {
                    return null;
                }
                return new HttpConnection() {
                    @Override
                    public int getResponseCode() throws IOException {
                        return connection.b();
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return connection.a();
                    }

                    @Override
                    public String getResponseHeaderField(String name) {
                        return connection.a(name);
                    }

                    @Override
                    public void release() {
                        connection.c();
                    }
                };
            }
        };
    }
}
