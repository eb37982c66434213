/*
 * Stand-in for the file downloader's built-in HTTP service: a GET with OkHttp. Hosts the app
 * names go to the server HostConfig points at. No body size limit is applied.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.ttnet.HostConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultHttpService implements HttpService {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public HttpConnection connect(int maxBytes, String url, List<HttpHeader> headers)
            throws IOException {
        Request.Builder request = new Request.Builder().url(HostConfig.resolve(url)).get();
        if (headers != null) {
            for (HttpHeader header : headers) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        final Response response = CLIENT.newCall(request.build()).execute();
        return new HttpConnection() {
            @Override
            public int getResponseCode() {
                return response.code();
            }

            @Override
            public InputStream getInputStream() {
                return response.body().byteStream();
            }

            @Override
            public String getResponseHeaderField(String name) {
                return response.header(name);
            }

            @Override
            public void release() {
                response.close();
            }
        };
    }
}
