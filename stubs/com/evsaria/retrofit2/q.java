/*
 * Stand-in for the ttnet Retrofit fork's Response: status b(), headers c(), d() for a 2xx status,
 * body e().
 */
package com.evsaria.retrofit2;

import com.evsaria.retrofit2.a.b;

import java.util.List;

public class q<T> {
    private final int code;
    private final List<b> headers;
    private final T body;

    q(int code, List<b> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int b() {
        return code;
    }

    public List<b> c() {
        return headers;
    }

    public boolean d() {
        return code >= 200 && code < 300;
    }

    public T e() {
        return body;
    }
}
