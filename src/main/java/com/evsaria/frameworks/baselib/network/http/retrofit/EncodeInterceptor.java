/*
 * Interceptor that rewrites each outgoing request's URL before passing it down the chain. The URL
 * goes through HttpClient's filter, using the request's RequestOptions when it carries them, and
 * is URL-encoded when request.f() is true. onResponse is an empty hook that subclasses can
 * override to see the rewritten request together with its response.
 */
package com.evsaria.frameworks.baselib.network.http.retrofit;

import com.evsaria.frameworks.baselib.network.http.HttpClient;
import com.evsaria.frameworks.baselib.network.http.RequestOptions;
import com.evsaria.retrofit2.a.c;
import com.evsaria.retrofit2.c.a;
import com.evsaria.retrofit2.q;

public class EncodeInterceptor implements a {

    protected c encodeRequest(c request) {
        if (request != null) {
            String fullUrl = request.b();
            String encodedFullUrl;
            if (request.h() instanceof RequestOptions) {
                encodedFullUrl = HttpClient.filterUrlWithOptions(fullUrl, (RequestOptions) request.h());
            } else {
                encodedFullUrl = HttpClient.filterUrl(fullUrl);
            }
            boolean needUrlEncode = request.f();
            if (needUrlEncode) {
                encodedFullUrl = encodeUrl(encodedFullUrl);
            }
            // Requests are rebuilt through their builder rather than changed in place, so the URL
            // swap yields a new request object.
            c.a newRequest = request.i();
            newRequest.a(encodedFullUrl);
            request = newRequest.a();
        }
        return request;
    }

    protected void onResponse(c request, q response) throws Exception {
    }

    /**
     * On any Throwable the unencoded URL is returned, so a failed encode never aborts the call.
     */
    private String encodeUrl(String url) {
        try {
            return HttpClient.encodeUrl(url, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return url;
        }
    }

    @Override
    public q a(a_2 chain) throws Exception {
        c request = encodeRequest(chain.a());
        q response = chain.a(request);
        // The hook receives the rewritten request, not the one originally taken from the chain.
        onResponse(request, response);
        return response;
    }
}
