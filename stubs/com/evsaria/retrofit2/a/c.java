/*
 * Stand-in for the ttnet Retrofit fork's Request as interceptors see it: b() the URL, d() the
 * body (may be null), e() whether common params are left off, f() whether the URL is to be
 * encoded, h() the extra info the caller attached; i() a builder to change the URL.
 */
package com.evsaria.retrofit2.a;

import com.evsaria.retrofit2.d.g;

public class c {
    private final String url;
    private final g body;
    private final boolean skipCommonParams;
    private final boolean encodeUrl;
    private final Object extraInfo;

    public c(String url, g body, boolean skipCommonParams, boolean encodeUrl, Object extraInfo) {
        this.url = url;
        this.body = body;
        this.skipCommonParams = skipCommonParams;
        this.encodeUrl = encodeUrl;
        this.extraInfo = extraInfo;
    }

    public String b() {
        return url;
    }

    public g d() {
        return body;
    }

    public boolean e() {
        return skipCommonParams;
    }

    public boolean f() {
        return encodeUrl;
    }

    public Object h() {
        return extraInfo;
    }

    public a i() {
        return new a(this);
    }

    /** A copy of a request; a(url) sets its URL, a() builds it. */
    public static class a {
        private final c from;
        private String url;

        a(c from) {
            this.from = from;
            this.url = from.url;
        }

        public a a(String url) {
            this.url = url;
            return this;
        }

        public c a() {
            return new c(url, from.body, from.skipCommonParams, from.encodeUrl, from.extraInfo);
        }
    }
}
