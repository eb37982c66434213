package com.ss.android.socialbase.basenetwork;

import com.ss.android.socialbase.basenetwork.client.StreamResponse;
import com.ss.android.socialbase.basenetwork.model.a;
import com.ss.android.socialbase.basenetwork.model.b;

import java.util.List;
import java.util.Map;

/**
 * Short-named twin of HttpClient: a(url) starts a request, the other members hand on to it.
 */
public class c_2 {
    private final HttpRequest request;

    private c_2(String url) {
        request = HttpClient.create(url);
    }

    public static c_2 a(String url) {
        return new c_2(url);
    }

    public c_2 a(Map<String, String> params) {
        request.params(params);
        return this;
    }

    public c_2 a(int maxLength) {
        request.maxLength(maxLength);
        return this;
    }

    public c_2 a(List<a> headers) {
        request.headers.addAll(headers);
        return this;
    }

    public c_2 a(b responseHeaders) {
        request.setResponseHeaders(responseHeaders);
        return this;
    }

    public c_2 a(long connectTimeout) {
        request.connectTimeout = connectTimeout;
        return this;
    }

    public c_2 b(long readTimeout) {
        request.readTimeout = readTimeout;
        return this;
    }

    public c_2 c(long writeTimeout) {
        request.writeTimeout = writeTimeout;
        return this;
    }

    public String p() throws Exception {
        return request.get();
    }

    public String q() throws Exception {
        return request.post();
    }

    public com.ss.android.socialbase.basenetwork.c.b r() throws Exception {
        StreamResponse response = request.download();
        return response == null ? null : new com.ss.android.socialbase.basenetwork.c.b(response);
    }
}
