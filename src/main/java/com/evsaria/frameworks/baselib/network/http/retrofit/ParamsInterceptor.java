/*
 * Interceptor that adds common parameters to each request's URL through
 * HttpClient.addCommonParams, passing request.f() and request.d() along. Requests for which
 * request.e() returns true, and null requests, go down the chain unchanged.
 */
package com.evsaria.frameworks.baselib.network.http.retrofit;

import com.evsaria.frameworks.baselib.network.http.HttpClient;
import com.evsaria.retrofit2.a.c;
import com.evsaria.retrofit2.c.a;
import com.evsaria.retrofit2.q;

public final class ParamsInterceptor implements a {

    private c encodeIfNeeded(c request) {
        if (request != null && !request.e()) {
            return encodeParams(request);
        } else {
            return request;
        }
    }

    private c encodeParams(c request) {
        c newRequest = request;
        try {
            String url = request.b();
            String encodedUrl = HttpClient.addCommonParams(url, request.f(), request.d());

            c.a req = request.i();
            req.a(encodedUrl);
            newRequest = req.a();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newRequest;
    }

    @Override
    public q a(a_2 chain) throws Exception {
        return chain.a(encodeIfNeeded(chain.a()));
    }
}
