/*
 * Stand-in for the ttnet Retrofit fork's Call: a() sends the request and waits for the response.
 */
package com.evsaria.retrofit2;

public interface b_2<T> {
    q<T> a() throws Exception;
}
