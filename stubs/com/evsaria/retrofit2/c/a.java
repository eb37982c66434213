/*
 * Stand-in for the ttnet Retrofit fork's Interceptor: a(chain) may change the request the chain
 * holds (a_2.a()) before handing it on (a_2.a(request)) and returns the response.
 */
package com.evsaria.retrofit2.c;

import com.evsaria.retrofit2.a.c;
import com.evsaria.retrofit2.q;

public interface a {

    q a(a_2 chain) throws Exception;

    interface a_2 {
        c a();

        q a(c request) throws Exception;
    }
}
